/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters;

import net.aavalla.utils.jobpool.parameters.gui.ValueComponent;

/**
 * Adds support for parameter field types of the application (see FieldInstance.addFieldTypeHandler).
 */
public interface FieldTypeHandler {

    /** The supported type that rawType is (or extends), or null if not supported. */
    Class<?> getAsSupportedType(Class<?> rawType);

    /** Converts a value given by an editor to returnType (the field's type). */
    Object convertType(Object value, Class<?> valueType, Class<?> returnType);

    /** An editor for a field of a supported type, or null. */
    ValueComponent getValueComponentFor(Class<?> supportedType, FieldInstance field, boolean allowEdit);
}
