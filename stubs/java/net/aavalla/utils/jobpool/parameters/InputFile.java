/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters;

import java.io.File;

/**
 * Type of a parameter field naming a file to read (edited with an "Open" file chooser).
 */
public class InputFile extends File {

    public InputFile(String path) {
        super(path);
    }
}
