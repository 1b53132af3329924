/*
 * Checks ApacheHandler.handleRequest against a temporary document root: a page with a tag that
 * sets and prints a value renders, while a path that climbs out of the root and a page with an
 * unclosed tag each return a fixed text.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ApacheHandlerTest {

    @TempDir
    Path dir;

    Path root;

    @BeforeEach
    void makeRoot() throws IOException {
        // The root is a subfolder of the temporary folder, so a file written one level up lies
        // outside it and can be reached only through "..".
        root = Files.createDirectory(dir.resolve("root"));
    }

    @Test
    void rendersPageFromDocumentRoot() throws IOException {
        Files.writeString(root.resolve("page.ywp"), "<h1>{{@@PAGE[title] = Home}}{{@@PAGE[title]}}</h1>");

        assertEquals("<h1>Home</h1>", ApacheHandler.handleRequest(root.toString(), "/page.ywp"));
    }

    @Test
    void pathLeavingRootAndUnclosedTagGiveFixedTexts() throws IOException {
        Files.writeString(dir.resolve("outside.ywp"), "outside");
        Files.writeString(root.resolve("broken.ywp"), "<h1>{{@@PAGE[title]</h1>");

        assertEquals("500 Internal Server Error", ApacheHandler.handleRequest(root.toString(), "/../outside.ywp"));
        assertEquals("File not found or loaded correctly.", ApacheHandler.handleRequest(root.toString(), "/broken.ywp"));
    }
}
