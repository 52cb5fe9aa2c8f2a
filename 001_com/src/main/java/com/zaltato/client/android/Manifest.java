/*
 * Holds three custom permission names, each prefixed with the app's package name, as compile-time
 * string constants.
 */
package com.zaltato.client.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zaltato.client.android.permission.C2D_MESSAGE";
        public static final String UA_DATA="com.zaltato.client.android.permission.UA_DATA";
        public static final String signaturebased="com.zaltato.client.android.permission.signaturebased";
    }
}
