/*
 * Reads an InputStream to its end into one byte array. readBytes fills a queue of growing chunks,
 * then passes the queue and the exact byte count to joinChunks, which concatenates them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams {
   public static final int ZERO;

   static {
      ZERO = 0;
      new ac8();
   }

   public static byte[] readBytes(InputStream stream) throws IOException {
      ArrayDeque chunks = new ArrayDeque(20);
      // Integer.highestOneBit(0) is 0, so this always yields 128, and the first chunk holds 128
      // bytes.
      int initialSize = Math.max(128, Integer.highestOneBit(0) << 1);
      int chunkSize = Math.min(8192, initialSize);
      int total = 0;

      // 2147483639 is the size cap here, and each chunk is clamped so the running total never
      // passes it.
      while(total < 2147483639) {
         int size = Math.min(chunkSize, 2147483639 - total);
         byte[] chunk = new byte[size];
         chunks.add(chunk);
         int offset = 0;

         while(offset < size) {
            int read = stream.read(chunk, offset, size - offset);
            if (read == -1) {
               return joinChunks(chunks, total);
            }

            offset += read;
            total += read;
         }

         // Grow the next chunk quickly while small, then double it.
         int factor;
         if (chunkSize < 4096) {
            factor = 4;
         } else {
            factor = 2;
         }

         chunkSize = ql7.R((long)chunkSize * (long)factor);
      }

      // At the cap, one extra read tells an exact fit apart from input that still has bytes left.
      if (stream.read() == -1) {
         return joinChunks(chunks, 2147483639);
      } else {
         throw new OutOfMemoryError("input is too large to fit in a byte array");
      }
   }

   public static byte[] joinChunks(ArrayDeque chunks, int totalLength) {
      if (chunks.isEmpty()) {
         return new byte[0];
      } else {
         byte[] first = (byte[])chunks.remove();
         int firstLength = first.length;
         if (firstLength == totalLength) {
            return first;
         } else {
            byte[] result = Arrays.copyOf(first, totalLength);

            int copied;
            // Each later chunk adds at most the remaining bytes; for a total of 700 over chunks of
            // 128, 512 and 2048, it copies 128, then 512 at offset 128, then 60 at offset 640.
            for(int remaining = totalLength - firstLength; remaining > 0; remaining -= copied) {
               byte[] chunk = (byte[])chunks.remove();
               copied = Math.min(remaining, chunk.length);
               System.arraycopy(chunk, 0, result, totalLength - remaining, copied);
            }

            return result;
         }
      }
   }
}
