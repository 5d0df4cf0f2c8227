/*
 * Tells the job-pool parameter framework which field classes this application handles. A class
 * maps to DatasetCollection or ReportModel if it is one of them or a subclass. Values pass through
 * unconverted, and only DatasetCollection gets an editor component.
 */
package compid.application;

import compid.gui.DatasetCollectionComponent;
import compid.report.DatasetCollection;
import compid.report.ReportModel;

import net.aavalla.utils.jobpool.parameters.FieldInstance;
import net.aavalla.utils.jobpool.parameters.FieldTypeHandler;
import net.aavalla.utils.jobpool.parameters.gui.ValueComponent;

/**
 * Compid specific FieldTypeHandler to be used in JobPool parameterization.
 * Supports DatasetCollection and ReportModel.
 */
public class CompidFieldTypeHandler implements FieldTypeHandler {

    public Class getAsSupportedType(Class rawType) {
        Class testType = rawType;
        Class supportedType = null;
        // Walks up the superclass chain; a subclass of ReportModel maps to ReportModel, while
        // Object, interfaces and other classes end with null.
        while (supportedType == null && testType != null && !testType.equals(Object.class)) {
            if (testType.equals(DatasetCollection.class)) {
                supportedType = DatasetCollection.class;
            }
            if (testType.equals(ReportModel.class)) {
                supportedType = ReportModel.class;
            }
            if (supportedType == null) {
                testType = testType.getSuperclass();
            }
        }
        return supportedType;
    }

    public Object convertType(Object value, Class valueType, Class returnType) {
        return value;
    }

    public ValueComponent getValueComponentFor(Class supportedType, FieldInstance f,
            boolean allowEdit) {
        if (supportedType.equals(DatasetCollection.class)) {
            return new DatasetCollectionComponent(f, allowEdit);
        }

        // ReportModel fields, and any other type, get no editor component from this handler.
        return null;
    }

}
