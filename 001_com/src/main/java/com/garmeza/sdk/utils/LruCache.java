package com.garmeza.sdk.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An LRU cache built on an access-ordered LinkedHashMap. Iteration starts at the least recently
 * used entry, so that entry is evicted first.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    /** Size of this cache in units. Not necessarily the number of elements. */
    private int size;
    private int maxSize;

    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    /**
     * @param maxSize for caches that do not override {@link #sizeOf}, this is
     *     the maximum number of entries in the cache. For all other caches,
     *     this is the maximum sum of the sizes of the entries in this cache.
     */
    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument, true, selects access order, so every map.get moves its entry to the
        // most-recent end.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined units.  The default implementation returns 1 so that size
     * is the number of entries and max size is the maximum number of entries.
     *
     * <p>An entry's size must not change while it is in the cache.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }
    
    /**
     * Negative sizes are rejected. An entry's size must not change while cached, because removal
     * subtracts a freshly computed sizeOf.
     */
    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /**
     * Clear the cache without calling {@link #entryRemoved}.
     */
    public synchronized void clear() {
    	// The hit, miss, put, create and eviction counters are left unchanged.
    	map.clear();
    	size = 0;
    }

	/**
	 * Removes entries from the least-recent end until size is at most maxSize. entryRemoved runs
	 * here while the lock is held.
	 */
	private synchronized void trimToSize(long maxSize) {
        Set<Map.Entry<K, V>> entrySet = map.entrySet();
        if (entrySet != null) {
            Iterator<Map.Entry<K, V>> iterator = entrySet.iterator();
            while (iterator.hasNext() && size > maxSize) {
                Map.Entry<K, V> eldest = iterator.next();
                if (eldest == null) {
                    break;
                }
                K key = eldest.getKey();
                V value = eldest.getValue();

				iterator.remove();
                size -= safeSizeOf(key, value);
				
                evictionCount++;
                entryRemoved(true, key, value, null);
            }
        }
    }

    /**
     * Evicts all entries from the cache.
     */
    public final void evictAll() {
        // Since size is never below 0, size > -1 stays true until every entry is removed.
        trimToSize(-1L);
    }

    /**
     * Called for entries that have been evicted or removed. This method is
     * invoked when a value is evicted to make space, removed by a call to
     * {@link #remove}, or replaced by a call to {@link #put}. The default
     * implementation does nothing.
     *
     * <p>The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     *
     * @param evicted true if the entry is being removed to make space, false
     *     if the removal was caused by a {@link #put} or {@link #remove}.
     * @param newValue the new value for {@code key}, if it exists. If non-null,
     *     this removal was caused by a {@link #put}. Otherwise it was caused by
     *     an eviction or a {@link #remove}.
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {}

    /**
     * Called after a cache miss to compute a value for the corresponding key. 
     * Returns the computed value or null if no value can be computed. The
     * default implementation returns null.
     *
     * <p>The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     *
     * <p>If a value for {@code key} exists in the cache when this method
     * returns, the created value will be released with {@link #entryRemoved}
     * and discarded. This can occur when multiple threads request the same key
     * at the same time (causing multiple values to be created), or when one
     * thread calls {@link #put} while another is creating a value for the same
     * key.
     */
    protected V create(K key) {
        return null;
    }

    /**
     * Returns the value for {@code key} if it exists in the cache or can be
     * created by {@code #create}. If a value was returned, it is moved to the
     * head of the queue. This returns null if a value is not cached and cannot
     * be created.
     */
	public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;
        // The lock is released before create(), so a slow create does not block other callers.
        // Another thread may insert the same key in the meantime.
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        V createdValue = create(key);
        if (createdValue == null) {
            return null;
        }

        V putVal = null;
        synchronized (this) {
            createCount++;
			// If a value appeared while creating, it is put back. The created value is then
			// reported to entryRemoved as the old value.
			putVal = map.put(key, createdValue);

            if (putVal != null) {
                // A value for the key appeared while creating; keep it and
				// discard the created one.
				map.put(key, putVal);
            } else {
                size += safeSizeOf(key, createdValue);
            }
        }

        if (putVal != null) {
            entryRemoved(false, key, createdValue, putVal);
            return putVal;
        } else {
            // The new entry may push size over maxSize, so trimming runs after the lock is
            // released.
            trimToSize(maxSize);
            return createdValue;
        }
    }

    /**
     * Moves the key to the head of the queue without touching hit/miss counts. 
	 */
    public synchronized void moveFirst(K key) {
		// Re-inserting puts the key at the most-recent end. The key should already be cached: an
		// absent key stores a null value and leaves size unchanged.
		V v = map.get(key);
		map.remove(key);
		map.put(key, v);
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

		V previous;
        synchronized (this) {
            putCount++;
            // The new size is added before the put, and any previous size is subtracted after. For
            // example, size 10 with an old value of 3 and a new one of 5 becomes 15, then 12.
            size += safeSizeOf(key, value);
			previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
 
        // If the value alone is larger than maxSize, this can evict the entry just added.
        trimToSize(maxSize);
        return previous;
    }


    /**
     * Removes the entry for {@code key} if it exists and returns its value.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

		V previous;
        synchronized (this) {
			// entryRemoved is called with evicted=false and a null newValue, outside the lock.
			previous = map.remove(key);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }

        return previous;
    }
    
    

    /**
     * For caches that do not override {@link #sizeOf}, this is the maximum
     * number of entries in the cache. For all other caches, this is the maximum
     * sum of the sizes of the entries in this cache.
     */
    public synchronized final int maxSize() {
        return maxSize;
    }

    /**
     * For caches that do not override {@link #sizeOf}, this is the number of
     * entries in the cache. For all other caches, this is the sum of the sizes
     * of the entries in this cache.
     */
    public synchronized final int size() {
        return size;
    }

    /**
     * Returns the number of times {@link #get} returned a value.
     */
    public synchronized final int hitCount() {
        return hitCount;
    }

    /**
     * Returns the number of times {@link #get} returned null or required a new
     * value to be created.
     */
    public synchronized final int missCount() {
        return missCount;
    }

    /**
     * Returns the number of times {@link #create(Object)} returned a value.
     */
    public synchronized final int createCount() {
        return createCount;
    }

    /**
     * Returns the number of times {@link #put} was called.
     */
    public synchronized final int putCount() {
        return putCount;
    }

    /**
     * Returns the number of values that have been evicted.
     */
    public synchronized final int evictionCount() {
        return evictionCount;
    }

    /**
     * Returns a copy of the current contents of the cache, ordered from least
     * recently accessed to most recently accessed.
     */
    public synchronized final Map<K, V> snapshot() {
        // The copy keeps the current order from least to most recent. Copying does not change
        // access order.
        return new LinkedHashMap<K, V>(map);
    }

    @Override
    public synchronized final String toString() {
        int accesses = hitCount + missCount;
        // Integer division truncates, so 2 hits in 3 accesses gives 66. With no accesses the rate
        // is 0.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }
}
