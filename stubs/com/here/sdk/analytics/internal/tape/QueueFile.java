// Stand-in for the QueueFile of the HERE SDK's analytics component (not served): a file-backed
// first-in first-out queue of byte arrays, here kept by Square's tape2 QueueFile.
package com.here.sdk.analytics.internal.tape;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class QueueFile implements Closeable {
    private final com.squareup.tape2.QueueFile file;

    public QueueFile(File file) throws IOException {
        this.file = new com.squareup.tape2.QueueFile.Builder(file).build();
    }

    public void add(byte[] data) throws IOException {
        file.add(data);
    }

    public void forEach(PayloadQueue.ElementVisitor visitor) throws IOException {
        for (byte[] entry : file) {
            if (!visitor.read(new ByteArrayInputStream(entry), entry.length)) {
                break;
            }
        }
    }

    public void remove(int n) throws IOException {
        file.remove(n);
    }

    public int size() {
        return file.size();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
