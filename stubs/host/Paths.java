// Part of the host stand-in: reads a property path such as "filperson.employee.name" off a data
// entity, through references and through the rows of collections, ignoring the case of names.
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class Paths {

    private Paths() {
    }

    /** Every value the path reaches: one, or one per row of a collection on the way. */
    public static List<Object> values(DynamicObject row, String path) {
        if (row == null) {
            return Collections.singletonList(null);
        }
        String key = actualKey(row, path);
        if (key != null) {
            return Collections.singletonList(row.get(key));
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(row.get(path));
        }
        String headKey = actualKey(row, path.substring(0, dot));
        Object head = row.get(headKey == null ? path.substring(0, dot) : headKey);
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            for (DynamicObject item : (DynamicObjectCollection) head) {
                all.addAll(values(item, rest));
            }
            return all.isEmpty() ? Collections.singletonList(null) : all;
        }
        if (head instanceof DynamicObject) {
            return values((DynamicObject) head, rest);
        }
        return Collections.singletonList(head != null && "id".equalsIgnoreCase(rest) ? head : null);
    }

    /** The first value the path reaches. */
    public static Object value(DynamicObject row, String path) {
        return values(row, path).get(0);
    }

    /** The name under which the row holds the property, matched without case; null if none. */
    static String actualKey(DynamicObject row, String name) {
        if (row.containsProperty(name)) {
            return name;
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property.getName().equalsIgnoreCase(name) && row.containsProperty(property.getName())) {
                return property.getName();
            }
        }
        return null;
    }
}
