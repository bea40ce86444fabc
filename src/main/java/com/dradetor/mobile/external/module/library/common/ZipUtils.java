/*
 * gxzip and gxunzip are inverses: text becomes UTF-8 bytes, then GZIP, then Base64, and unpacking
 * reverses each step. Failures are rethrown unchecked, as IllegalStateException when packing and
 * IllegalArgumentException when unpacking bad input.
 */
package com.dradetor.mobile.external.module.library.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packs text as one line: GZIP of the UTF-8 bytes, then Base64 without line breaks, so a packed
 * body survives preferences and is read back from the last line of a reply.
 */
public class ZipUtils {

    public static String gxzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
            // close must come before toByteArray: it finishes compression and writes the GZIP
            // trailer, and without it the output is cut short.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String gxunzip(String packed) {
        try {
            // trim drops surrounding whitespace such as a trailing newline, and DEFAULT decoding
            // also accepts gxzip's NO_WRAP output.
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(packed.trim(), Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
