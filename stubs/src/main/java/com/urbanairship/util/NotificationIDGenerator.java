// Stand-in for the Urban Airship SDK (not served by any registry): only the members this project calls.
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationIDGenerator {

    private static final AtomicInteger lastId = new AtomicInteger(1000);

    private NotificationIDGenerator() {
    }

    /** A new notification id on each call. */
    public static int nextID() {
        return lastId.incrementAndGet();
    }
}
