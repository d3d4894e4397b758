// Stand-in for the host platform's column of a list's common filter (kd.bos.filter).
package kd.bos.filter;

import java.util.Arrays;
import java.util.List;

public class FilterColumn {

    private final String fieldName;
    private List<Object> defaultValues;

    public FilterColumn(String fieldName, List<Object> defaultValues) {
        this.fieldName = fieldName;
        this.defaultValues = defaultValues;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValues = defaultValue == null || defaultValue.isEmpty() ? List.of() : List.of(defaultValue);
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = Arrays.asList(defaultValues);
    }

    @Override
    public String toString() {
        return fieldName + " = " + defaultValues;
    }
}
