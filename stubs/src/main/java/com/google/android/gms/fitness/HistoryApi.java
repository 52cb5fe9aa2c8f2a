// Stand-in for the Google Fit History API from play-services-fitness (not served by any registry).
// There is no Fit store on this host: the history is what was given through insertActivitySegment
// and insertDataPoint (by a test or the start command), and readData hands it back: the raw points
// of each read type, and per activity segment a bucket with the aggregated types summed over it.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HistoryApi {

    private static final TimeUnit MS = TimeUnit.MILLISECONDS;

    /** Activity segments, kept as buckets without data sets. */
    private final List<Bucket> segments = new ArrayList<Bucket>();
    private final List<DataPoint> dataPoints = new ArrayList<DataPoint>();

    HistoryApi() {
    }

    public synchronized void insertActivitySegment(String activity, long startTime, long endTime, TimeUnit timeUnit) {
        segments.add(new Bucket(activity, startTime, endTime, timeUnit, Collections.<DataSet>emptyList()));
    }

    public synchronized void insertDataPoint(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public synchronized void clear() {
        segments.clear();
        dataPoints.clear();
    }

    /** Reads at once; the client must be connected, as with the real service. */
    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        DataReadResult result;
        if (client == null || !client.isConnected()) {
            result = new DataReadResult(Collections.<DataSet>emptyList(), Collections.<Bucket>emptyList(),
                    new Status(CommonStatusCodes.API_NOT_CONNECTED));
        } else {
            result = read(request);
        }
        return new DonePendingResult<DataReadResult>(result);
    }

    private synchronized DataReadResult read(DataReadRequest request) {
        long start = request.getStartTime(MS);
        long end = request.getEndTime(MS);
        List<DataSet> dataSets = new ArrayList<DataSet>();
        for (DataType dataType : request.getDataTypes()) {
            dataSets.add(new DataSet(dataType, pointsWithin(dataType, start, end)));
        }
        List<Bucket> buckets = new ArrayList<Bucket>();
        if (request.isBucketedByActivitySegment()) {
            long minDuration = request.getMinSegmentDuration(MS);
            for (Bucket segment : segmentsWithin(start, end)) {
                long segmentStart = segment.getStartTime(MS);
                long segmentEnd = segment.getEndTime(MS);
                if (segmentEnd - segmentStart < minDuration) {
                    continue;
                }
                List<DataSet> aggregated = new ArrayList<DataSet>();
                for (Map.Entry<DataType, DataType> aggregate : request.getAggregates().entrySet()) {
                    aggregated.add(aggregate(aggregate.getKey(), aggregate.getValue(), segmentStart, segmentEnd));
                }
                buckets.add(new Bucket(segment.getActivity(), segmentStart, segmentEnd, MS, aggregated));
            }
        } else {
            for (Map.Entry<DataType, DataType> aggregate : request.getAggregates().entrySet()) {
                dataSets.add(aggregate(aggregate.getKey(), aggregate.getValue(), start, end));
            }
        }
        return new DataReadResult(dataSets, buckets, Status.RESULT_SUCCESS);
    }

    /**
     * One point of outputType over [start, end]: for activity segments the summed duration of the
     * segments inside, otherwise each field summed over the input points inside. No input, no point.
     */
    private DataSet aggregate(DataType inputType, DataType outputType, long start, long end) {
        List<DataPoint> result = new ArrayList<DataPoint>();
        List<Field> fields = outputType.getFields();
        double[] sums = new double[fields.size()];
        boolean any = false;
        if (inputType == DataType.TYPE_ACTIVITY_SEGMENT) {
            for (Bucket segment : segmentsWithin(start, end)) {
                sums[fields.indexOf(Field.FIELD_DURATION)] += segment.getEndTime(MS) - segment.getStartTime(MS);
                any = true;
            }
        } else {
            for (DataPoint point : pointsWithin(inputType, start, end)) {
                for (int i = 0; i < fields.size(); i++) {
                    sums[i] += point.getValue(fields.get(i)).asFloat();
                }
                any = true;
            }
        }
        if (any) {
            result.add(new DataPoint(outputType, start, end, MS, sums));
        }
        return new DataSet(outputType, result);
    }

    /** The points of this type lying inside [start, end], oldest first. */
    private List<DataPoint> pointsWithin(DataType dataType, long start, long end) {
        List<DataPoint> within = new ArrayList<DataPoint>();
        for (DataPoint point : dataPoints) {
            if (point.getDataType() == dataType && point.getStartTime(MS) >= start && point.getEndTime(MS) <= end) {
                within.add(point);
            }
        }
        Collections.sort(within, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint a, DataPoint b) {
                return Long.compare(a.getEndTime(MS), b.getEndTime(MS));
            }
        });
        return within;
    }

    /** The activity segments lying inside [start, end], oldest first. */
    private List<Bucket> segmentsWithin(long start, long end) {
        List<Bucket> within = new ArrayList<Bucket>();
        for (Bucket segment : segments) {
            if (segment.getStartTime(MS) >= start && segment.getEndTime(MS) <= end) {
                within.add(segment);
            }
        }
        Collections.sort(within, new Comparator<Bucket>() {
            @Override
            public int compare(Bucket a, Bucket b) {
                return Long.compare(a.getStartTime(MS), b.getStartTime(MS));
            }
        });
        return within;
    }

    /** A result that is already there: await returns it at once. */
    private static final class DonePendingResult<R extends Result> extends PendingResult<R> {

        private final R result;
        private boolean canceled;

        DonePendingResult(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit timeUnit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            if (!canceled) {
                callback.onResult(result);
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit timeUnit) {
            setResultCallback(callback);
        }
    }
}
