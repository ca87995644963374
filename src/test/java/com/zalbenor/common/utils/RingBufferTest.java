/*
 * Tests RingBuffer through write, read, available and clear. A write copies only the count it is
 * given, and read returns how many bytes it copied. available(false) counts the bytes waiting to
 * be read, and available(true) counts the free space. When a write is larger than the free space,
 * the oldest bytes are discarded.
 */
package com.zalbenor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RingBufferTest {

    @Test
    public void wrapAroundKeepsOrder() {
        RingBuffer b = new RingBuffer(8);
        // Only six of the seven bytes are written; the 99 lies past the count.
        b.write(new byte[] {1, 2, 3, 4, 5, 6, 99}, 6);
        byte[] out = new byte[4];
        assertEquals(4, b.read(out, 4));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, out);
        // Two bytes are left after the read, so these five wrap past the end of the eight-byte
        // store: 7 are held and 1 slot is free.
        b.write(new byte[] {7, 8, 9, 10, 11}, 5);
        assertEquals(7, b.available(false));
        assertEquals(1, b.available(true));
        byte[] rest = new byte[10];
        assertEquals(7, b.read(rest, 10));
        assertArrayEquals(new byte[] {5, 6, 7, 8, 9, 10, 11, 0, 0, 0}, rest);
        assertEquals(0, b.available(false));
        assertEquals(8, b.available(true));
    }

    @Test
    public void overflowDropsOldest() {
        RingBuffer b = new RingBuffer(4);
        b.write(new byte[] {1, 2, 3}, 3);
        // Six bytes go into four slots, so 1 and 2 are dropped, leaving 3 to 6.
        b.write(new byte[] {4, 5, 6}, 3);
        byte[] out = new byte[4];
        assertEquals(4, b.read(out, 4));
        assertArrayEquals(new byte[] {3, 4, 5, 6}, out);
        // A single write of ten bytes keeps only its last four.
        b.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 10);
        assertEquals(4, b.read(out, 4));
        assertArrayEquals(new byte[] {7, 8, 9, 10}, out);
        b.write(out, 2);
        b.clear();
        assertEquals(0, b.available(false));
        assertEquals(0, b.read(out, 4));
    }
}
