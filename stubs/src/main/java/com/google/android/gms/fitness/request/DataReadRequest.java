// Stand-in for the Google Fit history request from play-services-fitness (not served by any
// registry): the builder members this project calls, and the getters the history stand-in reads.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    public static class Builder {

        private final List<DataType> dataTypes = new ArrayList<DataType>();
        private final Map<DataType, DataType> aggregates = new LinkedHashMap<DataType, DataType>();
        private boolean bucketByActivitySegment;
        private long minSegmentMillis;
        private long startMillis;
        private long endMillis;

        /** Reads the raw data points of this type. */
        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        /** Sums the data of inputType into one point of outputType (per bucket when bucketed). */
        public Builder aggregate(DataType inputType, DataType outputType) {
            aggregates.put(inputType, outputType);
            return this;
        }

        /** One bucket per activity segment lasting at least minDuration. */
        public Builder bucketByActivitySegment(int minDuration, TimeUnit timeUnit) {
            bucketByActivitySegment = true;
            minSegmentMillis = timeUnit.toMillis(minDuration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            if (startMillis <= 0 || endMillis < startMillis) {
                throw new IllegalStateException("invalid time range: " + startMillis + "-" + endMillis);
            }
            if (dataTypes.isEmpty() && aggregates.isEmpty()) {
                throw new IllegalStateException("nothing to read");
            }
            return new DataReadRequest(this);
        }
    }

    private final List<DataType> dataTypes;
    private final Map<DataType, DataType> aggregates;
    private final boolean bucketByActivitySegment;
    private final long minSegmentMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder builder) {
        dataTypes = Collections.unmodifiableList(new ArrayList<DataType>(builder.dataTypes));
        aggregates = Collections.unmodifiableMap(new LinkedHashMap<DataType, DataType>(builder.aggregates));
        bucketByActivitySegment = builder.bucketByActivitySegment;
        minSegmentMillis = builder.minSegmentMillis;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    /** Input type to output type, in the order they were added. */
    public Map<DataType, DataType> getAggregates() {
        return aggregates;
    }

    public boolean isBucketedByActivitySegment() {
        return bucketByActivitySegment;
    }

    public long getMinSegmentDuration(TimeUnit timeUnit) {
        return timeUnit.convert(minSegmentMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }
}
