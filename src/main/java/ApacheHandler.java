/*
 * Renders one template file for a document root and request path: a path that normalises outside
 * the root is refused, the file is read as UTF-8 and parsed with no variables, and any failure
 * becomes a fixed error string.
 */
import solnotra.FileHelperFunctions;
import solnotra.zpe.core.interfaces.ZPEType;
import solnotra.zpe.zen.ZENWebParser;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

public class ApacheHandler {

    public static String handleRequest(String documentRoot, String filepath){

        try {

            String file = documentRoot + filepath;

            Path root = Paths.get(documentRoot).toAbsolutePath().normalize();
            Path target = Paths.get(file).toAbsolutePath().normalize();
            // Example: root /srv/www with path /../etc/x normalises to /etc/x, fails this test,
            // and the outer catch returns the 500 text.
            if (!target.startsWith(root)) {
                throw new FileNotFoundException(file);
            }

            new ZENWebParser(5);

            String content = FileHelperFunctions.readFileAsString(file, "utf-8");


            ZENWebParser engine = new ZENWebParser(5);


            HashMap<String, ZPEType> variables = new HashMap<String, ZPEType>();

            // Only parse errors give this message; a failed file read already went to the outer
            // 500.
            try {
                return engine.parse(content, variables);
            }
            catch (Exception e){
                return "File not found or loaded correctly.";
            }
        }
        catch (Exception e){
            return "500 Internal Server Error";
        }
    }

    public static void main(String args[]){
        System.out.println(handleRequest(args[0], args[1]));
    }

}
