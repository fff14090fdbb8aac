/*
 * Turns Base64 text of zlib data into the UTF-8 string it holds, inflating 4096 bytes at a time
 * into a growing buffer. Bad Base64 input surfaces as an IOException, and bad or cut-off zlib data
 * as a DataFormatException.
 */
package com.galdaria.xinhuo.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class ZlibUtils {
    /** Base64 text of zlib data → the UTF-8 text it holds. */
    public static String decompress(String data) throws DataFormatException, IOException {
        Inflater inflater = new Inflater();
        try {
            // The MIME decoder skips line breaks and other non-Base64 characters instead of
            // failing on them.
            inflater.setInput(Base64.getMimeDecoder().decode(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // With no output while more input or a dictionary is needed, the loop cannot
                // progress, so it stops with an error.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated zlib data");
                }
                out.write(buf, 0, n);
            }
            // For example, 10000 output bytes arrive in rounds of 4096, 4096 and 1808.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64", e);
        } finally {
            // Releases the inflater's native memory on every path, including when an exception is
            // thrown.
            inflater.end();
        }
    }
}
