/*
 * Checks a dataset title in two steps: a blank title is rejected first, and only then is the
 * application's datasets handler asked whether the title is taken. A null result means the title
 * is accepted, and any other result is the error message.
 */
package compid.report;

import compid.application.CompidApp;

import net.aavalla.utils.jobpool.parameters.FieldInstance;
import net.aavalla.utils.jobpool.parameters.validators.ParameterValidator;

/**
 * Accepts a dataset title only if it is not empty and no dataset in the database has it.
 */
public class UniqueDatasetTitleValidator extends ParameterValidator<String>
{

    public UniqueDatasetTitleValidator(FieldInstance field, String[] settings)
    {
        super(field, settings);
    }

    public String uiValidationRules()
    {
        return "Must not be empty or the title of an existing dataset";
    }

    @Override
    public String validate(String title)
    {
        // Trimming only serves the emptiness test, so a title of spaces alone counts as empty.
        if (title == null || title.trim().length() == 0)
        {
            return "Dataset title must not be empty";
        }
        // The lookup receives the title untrimmed, exactly as entered.
        if (CompidApp.getApplication().getDatasetsHandler().titleExists(title))
        {
            return "A dataset titled \"" + title + "\" already exists";
        }
        return null;
    }

}
