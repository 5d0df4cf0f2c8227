/*
 * Holds the user-editable inputs for a dataset import: an input file, a dataset title, an optional
 * description and the name of the protein database used. Each field's annotation supplies the
 * label, description and validator for that parameter. Fields start empty and are read back
 * through plain getters.
 */
package compid.importers;

import compid.report.UniqueDatasetTitleValidator;

import java.io.File;

import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.InputFile;
import net.aavalla.utils.jobpool.parameters.ParameterCollection;
import net.aavalla.utils.jobpool.parameters.validators.InputFileValidator;

public class DatasetFileImporterParams extends ParameterCollection {

    @FieldAnnotations(
            name = "Input file",
            validator = InputFileValidator.class)
    private InputFile file = new InputFile("");
    @FieldAnnotations(
            name = "Dataset title",
            description = "The title of the imported dataset (must be a unique name)",
            validator = UniqueDatasetTitleValidator.class)
    private String name = "";
    @FieldAnnotations(
            name = "Dataset description",
            description = "Optional description")
    private String descr = "";
    @FieldAnnotations(
            name = "Protein database used",
            description =
            "Name of the protein databased used with this dataset,\noptional")
    private String db = "";

    /**
     * Links these parameters to the "import" help entry.
     */
    public DatasetFileImporterParams() {
        this.setHelpID("import");
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public String getDB() {
        return db;
    }

    /**
     * Returns the InputFile field as a File, so InputFile is a File subtype; until set it refers
     * to the empty path.
     */
    public File getFile() {
        return this.file;
    }
}
