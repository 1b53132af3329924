// Stand-in for the page engine's string value.
package solnotra.zpe.core.types;

import solnotra.zpe.core.interfaces.ZPEType;

/**
 * A string value.
 */
public class ZPEString implements ZPEType {

    private final String value;

    /** @param value The string */
    public ZPEString(String value) {
        this.value = value;
    }

    /** @return The string itself */
    @Override
    public String toString() {
        return value;
    }
}
