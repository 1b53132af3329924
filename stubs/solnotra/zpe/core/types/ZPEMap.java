// Stand-in for the page engine's map value: string keys, in insertion order.
package solnotra.zpe.core.types;

import solnotra.zpe.core.interfaces.ZPEType;

import java.util.LinkedHashMap;

/**
 * A map value. It prints as {key=value, ...}.
 */
public class ZPEMap extends LinkedHashMap<String, ZPEType> implements ZPEType {

    /**
     * Stores a string value.
     *
     * @param key The key
     * @param value The string, stored as a ZPEString
     */
    public void put(String key, String value) {
        put(key, new ZPEString(value));
    }
}
