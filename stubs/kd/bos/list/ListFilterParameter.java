// Stand-in for the host platform's filter of a shown list (kd.bos.list).
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private final List<QFilter> filters = new ArrayList<>();

    public void setFilter(QFilter filter) {
        filters.clear();
        filters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return filters;
    }
}
