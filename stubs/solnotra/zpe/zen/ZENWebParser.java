// Stand-in for the page engine's web page parser. It runs a tiny template syntax of its own
// instead of the engine's language:
//   - text outside {{ }} is copied;
//   - {{@@NAME}} prints a variable, and {{@@NAME[key]}} prints one entry of a map variable
//     (nothing when absent); {{text}} without @@ prints the text itself;
//   - {{@@NAME[key] = value}} stores value, a literal or another such reference, in the map
//     variable @@NAME (made when absent) and prints nothing;
//   - a {{ with no closing }} is a parse error (IllegalArgumentException).
// Spaces around a {{ }} part's contents and around = are dropped.
package solnotra.zpe.zen;

import solnotra.vws.VelocityHandlerData;
import solnotra.zpe.core.interfaces.ZPEType;
import solnotra.zpe.core.types.ZPEMap;
import solnotra.zpe.core.types.ZPEString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Renders pages with variables such as @@GET. One instance renders one request.
 */
public class ZENWebParser {

    private final List<VelocityHandlerData.Header> headers = new ArrayList<>();
    private final HashMap<String, String> cookies = new HashMap<>();
    private HashMap<String, ZPEType> variables = new HashMap<>();

    /**
     * @param option Accepted for the callers; this stand-in does not use it
     */
    public ZENWebParser(int option) {
    }

    /**
     * Renders a page's source.
     *
     * @param page The page's source
     * @param variables The variables, by name with the @@; the page may change them
     * @return The rendered page
     * @throws IllegalArgumentException when a {{ has no closing }}
     */
    public String parse(String page, HashMap<String, ZPEType> variables) {
        this.variables = variables;
        StringBuilder out = new StringBuilder();
        int at = 0;
        int open;
        while ((open = page.indexOf("{{", at)) >= 0) {
            int close = page.indexOf("}}", open + 2);
            if (close < 0) {
                throw new IllegalArgumentException("Unclosed {{ at character " + open);
            }
            out.append(page, at, open);
            String part = page.substring(open + 2, close).trim();
            int equals = part.indexOf('=');
            if (equals < 0) {
                out.append(Objects.toString(value(part), ""));
            } else {
                String[] target = reference(part.substring(0, equals).trim());
                ZPEMap map = (ZPEMap) variables.computeIfAbsent(target[0], name -> new ZPEMap());
                map.put(target[1], value(part.substring(equals + 1).trim()));
            }
            at = close + 2;
        }
        return out.append(page.substring(at)).toString();
    }

    /**
     * Renders a precompiled page.
     *
     * @param structure The page, from {@link YASSExecutablePage#getStructure()}
     * @param variables The variables, as for {@link #parse}
     * @return The rendered page
     */
    public String runCompiledWebpage(String structure, HashMap<String, ZPEType> variables) {
        return parse(structure, variables);
    }

    /** @return The response headers the page set; the caller may add to them */
    public List<VelocityHandlerData.Header> getHeaders() {
        return headers;
    }

    /** @return The cookies the page set; the caller may add to them */
    public HashMap<String, String> getCookies() {
        return cookies;
    }

    /** @return The @@SESSION map of the last page rendered, as the page left it */
    public ZPEMap getSession() {
        return (ZPEMap) variables.get("@@SESSION");
    }

    /** A literal, or the value a reference names (null when absent). */
    private ZPEType value(String text) {
        if (!text.startsWith("@@")) {
            return new ZPEString(text);
        }
        String[] ref = reference(text);
        ZPEType variable = variables.get(ref[0]);
        if (ref[1] == null) {
            return variable;
        }
        return variable instanceof ZPEMap map ? map.get(ref[1]) : null;
    }

    /** Splits "@@NAME[key]" into {"@@NAME", "key"}, and "@@NAME" into {"@@NAME", null}. */
    private static String[] reference(String text) {
        int bracket = text.indexOf('[');
        if (bracket < 0) {
            return new String[]{text, null};
        }
        return new String[]{text.substring(0, bracket), text.substring(bracket + 1, text.length() - 1)};
    }
}
