/*
 * Reads a script file whole into memory as raw bytes and turns any I/O failure into a MIRException
 * that keeps the message and the cause.
 */
package MITI.ddl.util;

import MITI.MIRException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ScriptTextReader {

    /** The bytes of the script file. */
    public static byte[] readScriptText(String path) throws MIRException {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new MIRException(e.getMessage(), e);
        }
    }
}
