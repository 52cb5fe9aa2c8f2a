// Stand-in for Google Fit data types from play-services-fitness (not served by any registry):
// only the members this project calls. Steps are counted, distances in meters, durations in
// milliseconds, heights in meters. An activity segment is a time span spent in one activity.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("step_count.delta", Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("aggregate.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("distance.delta", Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("aggregate.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity.segment");
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("aggregate.activity.summary", Field.FIELD_DURATION);
    public static final DataType TYPE_HEIGHT = new DataType("height", Field.FIELD_HEIGHT);

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
