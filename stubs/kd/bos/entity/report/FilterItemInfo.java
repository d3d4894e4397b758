// Stand-in for the host platform's report filter item (kd.bos.entity.report): a value and its text.
package kd.bos.entity.report;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterItemInfo {

    private final Object value;

    FilterItemInfo(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** The text of the value; the ids, comma-separated, of chosen base data; null when empty. */
    public String getString() {
        if (value instanceof DynamicObjectCollection) {
            String ids = ((DynamicObjectCollection) value).stream().map(o -> String.valueOf(o.getPkValue())).collect(Collectors.joining(","));
            return ids.isEmpty() ? null : ids;
        }
        return value == null ? null : value.toString();
    }
}
