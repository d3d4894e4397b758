// Part of the host stand-in: the select lists and order-by clauses of queries on the in-memory
// database.
package host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Select {

    private Select() {
    }

    /** Pairs of [path, name] from "a.b, c as d, e f". */
    public static List<String[]> parse(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        for (String part : selectFields.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String name = words.length >= 3 && "as".equalsIgnoreCase(words[1]) ? words[2] : words.length == 2 ? words[1] : words[0];
            fields.add(new String[] {words[0], name});
        }
        return fields;
    }

    /**
     * The row once per combination of the rows of the collections that the fields go through, each
     * copy holding only that row in each such collection (a row with an empty collection is kept once).
     */
    public static List<DynamicObject> expand(DynamicObject row, List<String[]> fields) {
        List<String> heads = new ArrayList<>();
        for (String[] field : fields) {
            int dot = field[0].indexOf('.');
            String head = dot < 0 ? null : Paths.actualKey(row, field[0].substring(0, dot));
            if (head != null && row.get(head) instanceof DynamicObjectCollection && !heads.contains(head)) {
                heads.add(head);
            }
        }
        List<DynamicObject> views = new ArrayList<>();
        views.add(row);
        for (String head : heads) {
            List<DynamicObject> next = new ArrayList<>();
            for (DynamicObject view : views) {
                DynamicObjectCollection rows = (DynamicObjectCollection) view.get(head);
                if (rows.isEmpty()) {
                    next.add(view);
                }
                for (DynamicObject item : rows) {
                    DynamicObject copy = shallowCopy(view);
                    DynamicObjectCollection single = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                    single.add(item);
                    copy.set(head, single);
                    next.add(copy);
                }
            }
            views = next;
        }
        return views;
    }

    private static DynamicObject shallowCopy(DynamicObject source) {
        DynamicObject copy = new DynamicObject(source.getDataEntityType());
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            if (source.containsProperty(property.getName())) {
                copy.set(property.getName(), source.get(property.getName()));
            }
        }
        return copy;
    }

    /** A flat row of the selected fields: references give their ids, multi-language texts their text. */
    public static DynamicObject project(DynamicObject view, List<String[]> fields, String typeName) {
        DynamicObject flat = new DynamicObject(new DynamicObjectType(typeName));
        for (String[] field : fields) {
            Object value = Paths.value(view, field[0]);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof LocaleString) {
                value = value.toString();
            } else if (value instanceof DynamicObjectCollection) {
                value = null;
            }
            flat.set(field[1], value);
        }
        flat.getDataEntityState().clearBizChanged();
        return flat;
    }

    /** The order of "a asc, b desc" (ascending when unsaid), nulls first, of the values valueOf reads off each item by column. */
    public static <T> Comparator<T> order(String orderBy, BiFunction<T, String, Object> valueOf) {
        Comparator<T> order = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<T> one = (a, b) -> QFilter.compare(valueOf.apply(a, words[0]), valueOf.apply(b, words[0]));
            order = order.thenComparing(desc ? one.reversed() : one);
        }
        return order;
    }
}
