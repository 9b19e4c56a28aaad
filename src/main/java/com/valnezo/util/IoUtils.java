/*
 * Stream helpers for little-endian unsigned bytes and shorts, line-joined text reads, and closing
 * without exceptions. The read methods take a caller-supplied scratch buffer, and writeShort uses
 * the same byte order readUnsignedShort expects.
 */
package com.valnezo.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class IoUtils {
    /**
     * pad2 is scratch space of at least one byte. End of stream (-1) or a zero-length read throws
     * IOException.
     */
    public static int readUnsignedByte(InputStream stream, byte[] pad2) throws IOException {
        final int result = stream.read(pad2, 0, 1);
        if (result == 1) {
            return pad2[0] & 0xff;
        } else {
            throw new IOException("Insufficient read!");
        }
    }

    /**
     * Little-endian, e.g. bytes 0x34, 0x12 give 0x1234 = 4660. A single read returning fewer than
     * 2 bytes throws, even if more data would follow.
     */
    public static int readUnsignedShort(InputStream stream, byte[] pad2) throws IOException {
        final int result = stream.read(pad2, 0, 2);
        if (result == 2) {
            return ((pad2[0] & 0xff) | ((pad2[1] & 0xff) << 8));
        } else {
            throw new IOException("Insufficient read!");
        }
    }

    /**
     * Low byte first, matching readUnsignedShort.
     */
    public static void writeShort(OutputStream stream, short value) throws IOException {
        stream.write(((byte) value));
        stream.write(((byte) (value >> 8)));
    }

    /**
     * Line terminators are dropped, so "a\nb" becomes "ab". Bytes are decoded with the default
     * charset. Closing the reader also closes the stream, and failures are rethrown unchecked.
     */
    public static String readFully(InputStream inputStream) {
        try {
            final StringBuilder sb = new StringBuilder();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Null is ignored. Exceptions from close are printed, not thrown.
     */
    public static void closeQuietly(Closeable re) {
        if (re != null) {
            try {
                re.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
