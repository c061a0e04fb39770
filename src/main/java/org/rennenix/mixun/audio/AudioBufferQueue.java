/*
 * Thread-safe FIFO of byte arrays that passes encoded packets between threads; offer copies the
 * bytes in and poll removes from the head.
 */
package org.rennenix.mixun.audio;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioBufferQueue {

    private List buffers = null;

    public AudioBufferQueue() {
        buffers = Collections.synchronizedList(new LinkedList());
    }

    public void offer(byte bytes[], int size) {
        synchronized (buffers) {
            byte temp[] = new byte[size];
            // The copy lets the caller reuse its array, as AudioRecorder does with its single
            // packet buffer.
            System.arraycopy(bytes, 0, temp, 0, size);
            buffers.add(temp);
        }
    }

    public boolean isEmpty() {
        return buffers.isEmpty();
    }

    public byte[] poll() {
        synchronized (buffers) {
            // On an empty list this throws IndexOutOfBoundsException, so check isEmpty first.
            byte tmp[] = (byte[]) buffers.remove(0);
            return tmp;
        }
    }

    public int size() {
        return buffers.size();
    }

}
