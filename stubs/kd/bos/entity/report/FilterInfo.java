// Stand-in for the host platform's report filter (kd.bos.entity.report): the values of the filter
// items; an item left empty on the form has no value.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {

    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

    public void addFilterItem(String key, Object value) {
        items.put(key, new FilterItemInfo(value));
    }

    public FilterItemInfo getFilterItem(String key) {
        return items.getOrDefault(key, new FilterItemInfo(null));
    }
}
