/*
 * Fixed-size circular byte buffer. write adds at rear and read takes from front, and one slot is
 * always left unused so full and empty can be told apart.
 */
package com.renledex.restonsdk.bluetooth;

/**
 * 数据接受队列
 */
public class Queue {
	private byte[] data;
	private int front;
	private int rear;

	public Queue(int max) {
		data = new byte[max];
		front = 0;
		rear = 0;
	}

	/**
	 * This is the capacity, not the count of stored bytes.
	 */
	public int size() {
		return (data != null) ? data.length : 0;
	}

	public void clear() {
		front = rear = 0;
		int max = size();
		for (int i = 0; i < max; i++)
			data[i] = 0;
	}

	public boolean full() {
		// With max 4, at most 3 bytes fit, and write drops bytes once the buffer is full.
		return ((rear + 1) % size() == front);
	}

	public boolean empty() {
		return (rear == front);
	}

	public byte get(int idx) {
		return ((byte) (data[(front + idx) % size()]));
	}

	public int read() {
		if (!empty()) {
			byte ret = data[front];
			front = (front + 1) % size();
			return (((int) ret)&0xff);
		} else {
			// A byte read yields only 0 to 255, so 65535 signals an empty queue.
			return 65535;
		}
	}

	public void write(byte ch) {
		if (!full()) {
			data[rear] = ch;
			rear = (rear + 1) % size();
		}
	}
}
