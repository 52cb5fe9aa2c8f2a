package com.garmeza.sdk.utils;

/**
 *    Circular FIFO (First in First out) Buffer Implementation as Queue 
 */

public class CircularFifoBuffer implements Queue{

	/** Default Length of buffer
	 */
	private static final int DEFAULT_BUFFER_LENGTH=5;
	
	/** Buffer Storage 
	 */
	private  Object[] slots;
	
	/** Length of buffer
	 */
	private  final int bufferLength;
	
	/** Position of front element of Queue
	 */
	private int front=0;
	
	/** Position of rear element of Queue
	 */
	private int rear=0;

	private static String TAG = "Garmeza CircularFIFOBuffer";

	
	/** Constructor -- create default length buffer
	 * 
	 */
	public CircularFifoBuffer() {
		this(DEFAULT_BUFFER_LENGTH);
	}
	
	
	/** Constructor -- create user-defined length buffer
	 * 
	 */
	public CircularFifoBuffer(int length) {
		// One slot always stays empty so that full can be told apart from empty. A buffer of
		// length n holds at most n-1 elements: the default of 5 holds 4, and a length of 1 holds
		// none.
		bufferLength = length;
		slots        = new Object[bufferLength];
	}
	
	
	/** Remove and return buffer's front-end element 
	 */
	public Object dequeue() throws QueueEmptyException {
		if (isEmpty()) {
			throw new QueueEmptyException();
		}
		else {
			Object toReturn = slots[front];
			// Clears the slot so the buffer no longer holds a reference to the removed object.
			slots[front]=null;
			front = (front+1)%bufferLength;
			return toReturn;
		}
	}

	/** Add a reference to object at buffer's tail-end
	 */
	public void enqueue(Object object) throws QueueFullException {
		// When full, the oldest element is overwritten, so this never throws QueueFullException.
		if (isFull()) {
			// Discard the bottom (least) element in buffer
			Object discardedObject = slots[front];
			slots[front]=null;
			front = (front+1)%bufferLength;
			slots[rear] = object;
			rear = (rear+1)%bufferLength;
		}
		else {
			// Add new element to rear end of buffer
			slots[rear] = object;
			rear = (rear+1)%bufferLength;
		}
	}

	/** Returns Buffer Status
	 */
	public boolean isEmpty() {
		return (rear == front) ? true:false;
	}

	/** Returns Buffer Status
	 */
	public boolean isFull() {
		int freeSlots = rear - front ;
		// With length 5, front 0 and rear 4 gives 4, and front 3 and rear 2 (wrapped) gives -1.
		// Both mean full.
		return (( freeSlots == -1) || (freeSlots == (bufferLength-1))) ? true:false;
	}

	/** Returns number of elements in Buffer
	 */
	public int size() {
		// Counts across the wrap. With length 5, front 3 and rear 1 gives 5 - 3 + 1 = 3.
		return (rear>=front)?(rear-front):(bufferLength - front + rear);
	}

	@Override
	public String getBufferDump() {
		// bufferDump
		StringBuilder bufferDump = new StringBuilder("");
		// Iterate over buffer and collect contents
		int bufferPointer   = front;
		int bufferBoundary  = rear;
		
		// Walks from oldest to newest, wrapping at the end. Each element is preceded by a newline.
		for (; bufferPointer != bufferBoundary; bufferPointer = (bufferPointer+1)%bufferLength) {
			bufferDump.append("\n").append(slots[bufferPointer]);
		}
		return bufferDump.toString();
	}

}
