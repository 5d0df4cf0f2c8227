/*
 * Accepts a dataset collection only if it is non-null and non-empty, returning an error message
 * otherwise and null on success.
 */
package compid.report;

import net.aavalla.utils.jobpool.parameters.FieldInstance;
import net.aavalla.utils.jobpool.parameters.validators.ParameterValidator;

public class DatasetCollectionNotEmptyValidator extends ParameterValidator<DatasetCollection>
{

    public DatasetCollectionNotEmptyValidator(FieldInstance field, String[] settings)
    {
        super(field, settings);
    }

    /**
     * Supplies an empty rule string; the check lives only in validate.
     */
    public String uiValidationRules()
    {
        return "";
    }

    @Override
    public String validate(DatasetCollection param)
    {
        return param == null || param.size() == 0? "At least one dataset must be selected" : null;
    }

    
}
