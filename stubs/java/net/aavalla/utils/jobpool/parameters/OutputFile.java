/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters;

import java.io.File;

/**
 * Type of a parameter field naming a file to write (edited with a "Save" file chooser).
 */
public class OutputFile extends File {

    public OutputFile(String path) {
        super(path);
    }
}
