/*
 * Rewrites an address for the configured server, then percent-encodes each non-ASCII character as
 * UTF-8 bytes, so the returned address is plain ASCII.
 */
package com.dradetor.mobile.library.network;

import java.nio.charset.StandardCharsets;

/**
 * The one setting that points the app at another server: the Java system property tcmg.server
 * (e.g. "https://127.0.0.1:8443"). When it is set, every address the app opens keeps its path and
 * query and takes that scheme, host and port; when it is not, addresses stay as written.
 */
public class ServerSetting {

    public static String apply(String url) {
        String server = System.getProperty("tcmg.server");
        // With no property, an empty one, or a null url, the url comes back untouched and nothing
        // is encoded.
        if (server == null || server.isEmpty() || url == null) return url;
        // Only an http or https prefix, in any letter case, is replaced, together with everything
        // up to the first /, ? or #; other addresses keep their start but are still encoded.
        String local = url.replaceFirst("^[Hh][Tt][Tt][Pp][Ss]?://[^/?#]*", server);
        // Android's connections send non-ASCII characters percent-encoded as UTF-8; the JVM's don't.
        StringBuilder encoded = new StringBuilder();
        for (char c : local.toCharArray()) {
            if (c < 128) {
                encoded.append(c);
            } else {
                for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                    // Each byte becomes % and two upper-case hex digits, e.g. é gives %C3%A9,
                    // while ASCII such as a space passes through as it is.
                    encoded.append(String.format("%%%02X", b & 0xff));
                }
            }
        }
        return encoded.toString();
    }
}
