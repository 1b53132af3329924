// Stand-in for the page engine's precompiled page. Its marker for one: a file whose first line
// is #compiled; the rest of the file is the page, in ZENWebParser's syntax.
package solnotra.zpe.zen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A precompiled page, loaded from a file.
 */
public class YASSExecutablePage {

    private final String structure;

    private YASSExecutablePage(String structure) {
        this.structure = structure;
    }

    /**
     * Loads a precompiled page.
     *
     * @param path The file's path
     * @return The page
     * @throws IOException when the file can't be read or its first line is not #compiled
     */
    public static YASSExecutablePage load(String path) throws IOException {
        String[] lines = Files.readString(Path.of(path)).split("\n", 2);
        if (!lines[0].strip().equals("#compiled")) {
            throw new IOException("Not a precompiled page: " + path);
        }
        return new YASSExecutablePage(lines.length > 1 ? lines[1] : "");
    }

    /** @return The page, for {@link ZENWebParser#runCompiledWebpage} */
    public String getStructure() {
        return structure;
    }
}
