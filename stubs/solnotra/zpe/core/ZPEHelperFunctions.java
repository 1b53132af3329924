// Stand-in for the page engine's helpers: only URL query decoding.
package solnotra.zpe.core;

import solnotra.zpe.core.types.ZPEMap;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for pages.
 */
public class ZPEHelperFunctions {

    /**
     * Decodes a URL query such as {@code a=1&b=x%20y}. A pair without '=' gets an empty value.
     *
     * @param query The raw query, or null
     * @return The decoded pairs; empty for null or an empty query
     */
    public static ZPEMap queryToMap(String query) {
        ZPEMap map = new ZPEMap();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
