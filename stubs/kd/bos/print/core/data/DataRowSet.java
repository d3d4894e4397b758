// Stand-in for the host platform's print data row (kd.bos.print.core.data): its fields by key.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;

public class DataRowSet {

    private final Map<String, Field> fields = new LinkedHashMap<>();

    public Field getField(String key) {
        return fields.get(key);
    }

    public CollectionField getCollectionField(String key) {
        return (CollectionField) fields.get(key);
    }

    public void put(String key, Field field) {
        fields.put(key, field);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
