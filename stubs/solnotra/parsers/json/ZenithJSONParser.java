// Stand-in for the page engine's JSON decoder; Gson does the parsing.
package solnotra.parsers.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import solnotra.zpe.core.interfaces.ZPEType;
import solnotra.zpe.core.types.ZPEMap;
import solnotra.zpe.core.types.ZPEString;

import java.util.Map;

/**
 * Decodes JSON into page values.
 */
public class ZenithJSONParser {

    /**
     * Decodes JSON text. An object becomes a ZPEMap, its members decoded the same way; any
     * other value becomes a ZPEString: a string or number as itself, anything else as JSON.
     *
     * @param json The JSON text
     * @return The decoded value
     * @throws com.google.gson.JsonParseException when the text is malformed
     */
    public static ZPEType json_decode(String json) {
        return convert(JsonParser.parseString(json));
    }

    private static ZPEType convert(JsonElement element) {
        if (element.isJsonObject()) {
            ZPEMap map = new ZPEMap();
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                map.put(member.getKey(), convert(member.getValue()));
            }
            return map;
        }
        return new ZPEString(element.isJsonPrimitive() ? element.getAsString() : element.toString());
    }
}
