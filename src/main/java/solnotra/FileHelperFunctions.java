package solnotra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * File helpers.
 */
public class FileHelperFunctions {

    /**
     * Reads a whole file as text.
     *
     * @param path The path of the file
     * @param charsetName The name of the file's character set, such as "utf-8"
     * @return The content of the file
     * @throws IOException when the file is missing or cannot be read
     */
    public static String readFileAsString(String path, String charsetName) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), charsetName);
    }
}
