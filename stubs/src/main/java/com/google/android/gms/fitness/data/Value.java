// Stand-in for Google Fit data types from play-services-fitness (not served by any registry):
// only the members this project calls (asFloat is used by the history stand-in's sums).
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private final double value;

    Value(int format, double value) {
        this.format = format;
        this.value = value;
    }

    /** The value as a whole number; a fractional value is truncated. */
    public int asInt() {
        return (int) value;
    }

    public float asFloat() {
        return (float) value;
    }

    @Override
    public String toString() {
        if (format == Field.FORMAT_INT32) {
            return Integer.toString((int) value);
        }
        return Float.toString((float) value);
    }
}
