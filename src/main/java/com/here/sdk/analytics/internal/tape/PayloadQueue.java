/*
 * Holds a queue of byte-array entries behind one interface, either in a list in memory or in a
 * QueueFile. Callers add entries and walk them from the start with forEach, using a visitor that
 * can stop early. They then call remove(n) to drop the first n entries, usually after those
 * entries have been handled. In the in-memory version, add appends to the end of the list and
 * remove takes from the front.
 */
package com.here.sdk.analytics.internal.tape;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class PayloadQueue implements Closeable {
    public static class MemoryQueue extends PayloadQueue {
        /**
         * The list passed in is kept as is, not copied, so any change made through another
         * reference to it shows up here.
         */
        final List<byte[]> queue;

        public MemoryQueue(List<byte[]> queue) {
            this.queue = queue;
        }

        @Override
        public void add(byte[] entry) throws IOException {
            queue.add(entry);
        }

        /**
         * Nothing is held, so closing does nothing.
         */
        @Override
        public void close() throws IOException {

        }

        @Override
        public void forEach(ElementVisitor elementVisitor) throws IOException {
            for (int i = 0; i < queue.size(); i++) {
                byte[] entry = queue.get(i);
                // Each entry gets a new stream along with its byte count. If the visitor returns
                // false, the walk stops: with entries of 3 and 5 bytes and a visitor that returns
                // false, only the 3-byte entry is read.
                if (!elementVisitor.read(new ByteArrayInputStream(entry), entry.length)) {
                    break;
                }
            }
        }

        /**
         * When n is 0 nothing is removed. A negative n, or an n larger than size(), makes subList
         * throw IndexOutOfBoundsException.
         */
        @Override
        public void remove(int n) throws IOException {
            // Drops the first n entries and shifts later entries down.
            queue.subList(0, n).clear();
        }

        @Override
        public int size() {
            return queue.size();
        }
    }

    public static class PersistentQueue extends PayloadQueue {
        final QueueFile queueFile;

        public PersistentQueue(QueueFile queueFile) {
            this.queueFile = queueFile;
        }

        @Override
        public void add(byte[] entry) throws IOException {
            queueFile.add(entry);
        }

        @Override
        public void close() throws IOException {
            // This closes the queue file, so it should not be used after this call.
            queueFile.close();
        }

        @Override
        public void forEach(ElementVisitor elementVisitor) throws IOException {
            queueFile.forEach(elementVisitor);
        }

        @Override
        public void remove(int n) throws IOException {
            queueFile.remove(n);
        }

        @Override
        public int size() {
            return queueFile.size();
        }
    }

    /**
     * The visitor returns true to go on to the next entry and false to stop the walk.
     */
    public interface ElementVisitor {
        boolean read(InputStream inputStream, int length) throws IOException;
    }

    abstract public void add(byte[] entry) throws IOException;

    abstract public void forEach(ElementVisitor elementVisitor) throws IOException;

    abstract public void remove(int n) throws IOException;

    abstract public int size();
}
