package com.zalbenor.common.utils;

/**
 * Byte ring buffer shared by a writer and a reader thread. When a write does not fit, the
 * oldest bytes are dropped, so live audio stays current.
 */
public class RingBuffer {
    private final byte[] data;
    private int head = 0;
    private int count = 0;

    public RingBuffer(int capacity) {
        this.data = new byte[capacity];
    }

    /**
     * free == false: bytes ready to read; free == true: space left to write without dropping.
     */
    public synchronized int available(boolean free) {
        return free ? data.length - count : count;
    }

    /**
     * Copies up to len buffered bytes into out and returns how many were copied.
     */
    public synchronized int read(byte[] out, int len) {
        int n = Math.min(len, count);
        int first = Math.min(n, data.length - head);
        System.arraycopy(data, head, out, 0, first);
        System.arraycopy(data, 0, out, first, n - first);
        head = (head + n) % data.length;
        count -= n;
        return n;
    }

    public synchronized void write(byte[] in, int len) {
        int off = 0;
        if (len > data.length) {
            // Only the newest capacity bytes can be kept.
            off = len - data.length;
            len = data.length;
        }
        int drop = Math.max(0, count + len - data.length);
        head = (head + drop) % data.length;
        count -= drop;
        int tail = (head + count) % data.length;
        int first = Math.min(len, data.length - tail);
        System.arraycopy(in, off, data, tail, first);
        System.arraycopy(in, off + first, data, 0, len - first);
        count += len;
    }

    public synchronized void clear() {
        head = 0;
        count = 0;
    }
}
