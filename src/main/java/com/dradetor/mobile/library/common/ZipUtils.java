/*
 * Forwards packing and unpacking of text to the member module's ZipUtils, so both sides produce
 * and read one form.
 */
package com.dradetor.mobile.library.common;

/** The app's stored settings use the same one-line packing as the member module's wire format. */
public class ZipUtils {

    public static String gxzip(String text) {
        return com.dradetor.mobile.external.module.library.common.ZipUtils.gxzip(text);
    }

    public static String gxunzip(String packed) {
        return com.dradetor.mobile.external.module.library.common.ZipUtils.gxunzip(packed);
    }
}
