/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.validators;

import java.io.File;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * The file must be writable, or creatable in an existing writable directory. No settings.
 */
public class OutputFileValidator extends ParameterValidator<File> {

    public OutputFileValidator(FieldInstance field, String[] settings) {
        super(field, settings);
    }

    @Override
    public String validate(File file) {
        if (file == null || file.getPath().isEmpty()) {
            return "No file chosen";
        }
        if (file.isDirectory()) {
            return "Not a file but a directory: " + file;
        }
        if (file.exists()) {
            return file.canWrite() ? null : "File cannot be written: " + file;
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir == null || !dir.isDirectory()) {
            return "Directory does not exist: " + dir;
        }
        return dir.canWrite() ? null : "Cannot write into directory: " + dir;
    }

    @Override
    public String uiValidationRules() {
        return "A file that can be written";
    }
}
