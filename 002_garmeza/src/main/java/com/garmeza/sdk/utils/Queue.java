/*
 * A queue contract for untyped objects plus a text dump of its contents, with its own empty and
 * full exceptions. Both exceptions extend RuntimeException, so the throws clauses do not force
 * callers to catch them.
 */
package com.garmeza.sdk.utils;

/**
 *    Generic Queue Interface 
 */

public interface Queue {
	
	public abstract Object dequeue()        throws QueueEmptyException;
	
	public abstract void enqueue(Object object) throws QueueFullException;

	public abstract boolean isEmpty();
	
	public abstract boolean isFull();
	
	public abstract int size();
	
	public abstract String getBufferDump();
	
	
	/**
	 * CircularFifoBuffer throws this from dequeue when the queue is empty.
	 */
	public class QueueEmptyException extends RuntimeException {
		public QueueEmptyException(){
			super();
		}
		
		public QueueEmptyException(String message){
			super(message);
		}
		
		public QueueEmptyException(String message, Throwable cause){
			super(message, cause);
		}
	}
	
	public class QueueFullException extends RuntimeException {
		public QueueFullException(){
			super();
		}
		
		public QueueFullException(String message){
			super(message);
		}
		
		public QueueFullException(String message, Throwable cause){
			super(message, cause);
		}
	}
	

}
