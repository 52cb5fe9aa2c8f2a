// Stand-in for Google Fit data types from play-services-fitness (not served by any registry):
// only the members this project calls. A bucket is one activity segment with the data sets
// aggregated over its time span.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {

    private final String activity;
    private final long startMillis;
    private final long endMillis;
    private final List<DataSet> dataSets;

    public Bucket(String activity, long startTime, long endTime, TimeUnit timeUnit, List<DataSet> dataSets) {
        this.activity = activity;
        this.startMillis = timeUnit.toMillis(startTime);
        this.endMillis = timeUnit.toMillis(endTime);
        this.dataSets = Collections.unmodifiableList(new ArrayList<DataSet>(dataSets));
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
