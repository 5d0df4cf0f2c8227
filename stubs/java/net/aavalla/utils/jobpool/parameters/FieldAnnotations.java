/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.aavalla.utils.jobpool.parameters.validators.ParameterValidator;

/**
 * Marks a field of a {@link ParameterCollection} as a parameter. Fields without it are ignored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAnnotations {

    /** The label shown to the user. */
    String name();

    /** Help text (HTML-ish), shown as a tooltip. */
    String description() default "";

    /** Checks the value; ParameterValidator itself means "no check". */
    @SuppressWarnings("rawtypes")
    Class<? extends ParameterValidator> validator() default ParameterValidator.class;

    /** Settings handed to the validator; "$$$[NULL]$$$_represents_null" stands for null. */
    String[] validatorSettings() default {};

    /** An internal field is set by the program, not shown in the dialog. */
    boolean internal() default false;

    /** Rows of the text area of a String field (1 = a text field). */
    int lines() default 1;
}
