// Stand-in for the Google Fit history result from play-services-fitness (not served by any
// registry): only the members this project calls.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataReadResult implements Result {

    private final List<DataSet> dataSets;
    private final List<Bucket> buckets;
    private final Status status;

    public DataReadResult(List<DataSet> dataSets, List<Bucket> buckets, Status status) {
        this.dataSets = Collections.unmodifiableList(new ArrayList<DataSet>(dataSets));
        this.buckets = Collections.unmodifiableList(new ArrayList<Bucket>(buckets));
        this.status = status;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    /** The data set of this type read outside buckets, or null when the request did not ask for it. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.getDataType() == dataType) {
                return dataSet;
            }
        }
        return null;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
