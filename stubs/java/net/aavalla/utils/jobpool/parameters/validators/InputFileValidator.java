/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.validators;

import java.io.File;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * The file must exist and be readable. No settings.
 */
public class InputFileValidator extends ParameterValidator<File> {

    public InputFileValidator(FieldInstance field, String[] settings) {
        super(field, settings);
    }

    @Override
    public String validate(File file) {
        if (file == null || file.getPath().isEmpty()) {
            return "No file chosen";
        }
        if (!file.exists()) {
            return "File does not exist: " + file;
        }
        if (file.isDirectory()) {
            return "Not a file but a directory: " + file;
        }
        if (!file.canRead()) {
            return "File cannot be read: " + file;
        }
        return null;
    }

    @Override
    public String uiValidationRules() {
        return "An existing, readable file";
    }
}
