/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a job: the subclass's fields marked with {@link FieldAnnotations}, which are
 * read and written by reflection (they may be private, and inherited).
 */
public abstract class ParameterCollection {

    private String description = "";
    private String helpID;

    protected ParameterCollection() {
    }

    /** Text (HTML-ish) telling what the job does. */
    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    /** The help page id, or null. */
    public String getHelpID() {
        return helpID;
    }

    protected void setHelpID(String helpID) {
        this.helpID = helpID;
    }

    /**
     * Checks the fields against each other; called after every field has passed its validator.
     * @return null if all is well, else an error message
     */
    public synchronized String validateFieldRelations() {
        return null;
    }

    /** The annotated fields, superclass fields first, each class's in declaration order. */
    public List<FieldInstance> getFieldInstances() {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = getClass(); c != ParameterCollection.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<FieldInstance> fields = new ArrayList<FieldInstance>();
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(FieldAnnotations.class) && !Modifier.isStatic(f.getModifiers())) {
                    fields.add(new FieldInstance(this, f));
                }
            }
        }
        return fields;
    }

    /** The field whose annotation has this name, or null. */
    public FieldInstance getFieldInstance(String name) {
        for (FieldInstance f : getFieldInstances()) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }
}
