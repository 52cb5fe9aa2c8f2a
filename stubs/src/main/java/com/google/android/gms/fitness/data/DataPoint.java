// Stand-in for Google Fit data types from play-services-fitness (not served by any registry):
// only the members this project calls, plus the constructor through which data is given to the
// history stand-in (Fitness.HistoryApi.insertDataPoint).
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final Value[] values;

    /** One value per field of the data type, in the order of its getFields(). */
    public DataPoint(DataType dataType, long startTime, long endTime, TimeUnit timeUnit, double... values) {
        List<Field> fields = dataType.getFields();
        if (values.length != fields.size()) {
            throw new IllegalArgumentException(dataType + " takes " + fields.size() + " values, got " + values.length);
        }
        if (endTime < startTime) {
            throw new IllegalArgumentException("end time before start time");
        }
        this.dataType = dataType;
        this.startMillis = timeUnit.toMillis(startTime);
        this.endMillis = timeUnit.toMillis(endTime);
        this.values = new Value[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = new Value(fields.get(i).getFormat(), values[i]);
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        int index = dataType.getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field + " is not a field of " + dataType);
        }
        return values[index];
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("DataPoint{").append(dataType).append(' ')
                .append(startMillis).append('-').append(endMillis);
        for (Value value : values) {
            text.append(' ').append(value);
        }
        return text.append('}').toString();
    }
}
