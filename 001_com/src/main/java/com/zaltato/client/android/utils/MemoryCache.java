package com.zaltato.client.android.utils;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	
	@SuppressWarnings("unchecked")
	class LRU<K> extends LinkedHashMap<K, Bitmap> {
		
		private static final long serialVersionUID = -6136127324434180097L;
		public int capacity;
		private boolean forceCollectBitmap;
		
		/**
		 * @param cap	maximum number of entries
		 * @param forceCollectBitmap	if "true", evicted bitmaps are recycled
		 */
		public LRU(int cap,boolean forceCollectBitmap){
			super( cap + 1 , 1.1f ,true);
			this.capacity = cap;
			this.forceCollectBitmap = forceCollectBitmap;
		}
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, Bitmap> eldest) {
			if ( this.size() > capacity && forceCollectBitmap )
			{
			    Bitmap eldestBitmap = eldest.getValue();
			    if(eldestBitmap != null && !eldestBitmap.isRecycled())
			    	eldestBitmap.recycle();
			}

            return this.size() > capacity;
		}
		
		/*
		 * Recycles all cached bitmaps. A recycled bitmap that is still
		 * accessed from the cache causes a runtime exception, but bitmaps
		 * that are not recycled are reclaimed late and make GC expensive.
		 */
		@Override
		public void finalize() throws Throwable{
			Collection<Bitmap> vals = this.values();
			Logger.writeLine("MemoryCache:Finalize Called for " + vals.size() + "Objects");
			for(Bitmap bm : vals)
			{
				if(bm!=null && !bm.isRecycled())
					bm.recycle();
			}
			super.finalize();
		}
		
	}
	
	private LRU<String> cache;
	
	public MemoryCache( int size ){
		cache = new LRU<String>( size , true);
	}
	
	public MemoryCache(boolean forceCollectBitmap){
		if(forceCollectBitmap)
			cache = new LRU<String>(1, forceCollectBitmap);
		else
			cache = new LRU<String>(35, forceCollectBitmap);
	}
	
	public void clear(){
		cache.clear();
	}
	
	@Override
	public void finalize() throws Throwable{
		cache.finalize();
		super.finalize();
	}
	
	public void changeSize( int size ){ 
		cache.capacity = size ;
	}
	
	public Bitmap get( String idx ){
		if( ! cache.containsKey(idx) )
			return null;
		return cache.get(idx);
	}
	
	public void put(String idx , Bitmap content ){
		cache.put(idx, content);
	}

}
