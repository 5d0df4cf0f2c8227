/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.aavalla.utils.jobpool.parameters.gui.ValueComponent;
import net.aavalla.utils.jobpool.parameters.validators.ParameterValidator;

/**
 * One {@link FieldAnnotations} field of one {@link ParameterCollection}.
 */
public class FieldInstance {

    private static final List<FieldTypeHandler> handlers = new CopyOnWriteArrayList<FieldTypeHandler>();

    private final ParameterCollection collection;
    private final Field field;

    FieldInstance(ParameterCollection collection, Field field) {
        this.collection = collection;
        this.field = field;
        field.setAccessible(true);
    }

    /** Registers support for more field types (for all collections). */
    public static void addFieldTypeHandler(FieldTypeHandler handler) {
        handlers.add(handler);
    }

    /** The annotation's name. */
    public String getName() {
        return getAnnotations().name();
    }

    public Class<?> getType() {
        return field.getType();
    }

    public FieldAnnotations getAnnotations() {
        return field.getAnnotation(FieldAnnotations.class);
    }

    public Object getValue() {
        synchronized (collection) {
            try {
                return field.get(collection);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Sets the field; a registered FieldTypeHandler of the field's type converts the value first. */
    public void setValue(Object value) {
        for (FieldTypeHandler h : handlers) {
            if (h.getAsSupportedType(getType()) != null) {
                value = h.convertType(value, value == null ? null : value.getClass(), getType());
                break;
            }
        }
        synchronized (collection) {
            try {
                field.set(collection, value);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** A new instance of the annotation's validator for this field, or null if it has none. */
    @SuppressWarnings("rawtypes")
    public ParameterValidator<?> getValidator() {
        Class<? extends ParameterValidator> type = getAnnotations().validator();
        if (type == ParameterValidator.class) {
            return null;
        }
        try {
            return type.getConstructor(FieldInstance.class, String[].class)
                    .newInstance(this, getAnnotations().validatorSettings());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create validator " + type.getName(), ex);
        }
    }

    /** The editor that a registered FieldTypeHandler gives for this field's type, or null. */
    public ValueComponent getValueComponent(boolean allowEdit) {
        for (FieldTypeHandler h : handlers) {
            Class<?> supported = h.getAsSupportedType(getType());
            if (supported != null) {
                return h.getValueComponentFor(supported, this, allowEdit);
            }
        }
        return null;
    }
}
