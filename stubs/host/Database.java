// Part of the host stand-in: the in-memory database, one table of rows per entity id (or per table
// that entities share, as metadata says), filled from the scenario. Reads give copies whose
// references are filled in from the referenced tables (as metadata/refs.properties names them) and
// whose type knows every field of the table's rows; saves write copies back.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Database {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final Properties REFS = new Properties();
    private static final List<Runnable> UNDO = new ArrayList<>();
    private static long nextId;

    static {
        try (InputStream in = Database.class.getResourceAsStream("/metadata/refs.properties")) {
            if (in != null) {
                REFS.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Database() {
    }

    public static synchronized void reset(JSONObject data) {
        TABLES.clear();
        UNDO.clear();
        nextId = 1000;
        if (data == null) {
            return;
        }
        for (String entity : data.keySet()) {
            List<DynamicObject> rows = table(entity);
            JSONArray array = data.getJSONArray(entity);
            for (int i = 0; i < array.size(); i++) {
                DynamicObject row = Json.toEntity(entity, array.getJSONObject(i));
                rows.add(row);
                nextId = Math.max(nextId, row.getLong("id") + 1);
            }
        }
    }

    private static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(storage(entity), k -> new ArrayList<>());
    }

    /** The table an entity (or "entity.entry") is kept in: "table.<entity>" in refs.properties, else its own. */
    private static String storage(String entity) {
        int dot = entity.indexOf('.');
        String head = dot < 0 ? entity : entity.substring(0, dot);
        return REFS.getProperty("table." + head, head) + (dot < 0 ? "" : entity.substring(dot));
    }

    /** The rows of an entity: its table's, or of a table it shares, those that carry its default values. */
    private static List<DynamicObject> rows(String entity) {
        Map<String, String> kind = storage(entity).equals(entity) ? Map.of() : Metadata.defaults(entity);
        List<DynamicObject> rows = new ArrayList<>(table(entity));
        rows.removeIf(row -> kind.entrySet().stream().anyMatch(e -> !e.getValue().equals(row.getString(e.getKey()))));
        return rows;
    }

    public static synchronized long nextId() {
        return nextId++;
    }

    /** The entity that a reference field of an entity points at, or null when metadata does not say. */
    public static String refEntity(String entity, String field) {
        return REFS.getProperty(storage(entity) + "." + field);
    }

    /**
     * Copies of the rows of an entity that pass all the filters, their references filled in; the type
     * of each knows every field of its entity (those of its table's rows), set on the row or not.
     */
    public static synchronized List<DynamicObject> load(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            DynamicObject copy = resolved(entity, row);
            if (passes(copy, filters)) {
                table(entity).forEach(other -> other.getDataEntityType().getProperties().forEach(p -> copy.getDataEntityType().registerProperty(p.getName())));
                result.add(copy);
            }
        }
        return result;
    }

    /** A copy of one row by its id, or null. */
    public static DynamicObject loadOne(String entity, Object id) {
        List<DynamicObject> rows = load(entity, new QFilter("id", "=", id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean passes(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Flat rows of the selected fields ("a.b.c" or "a.b.c as alias"), one per row, or one per entry
     * row where a selected field goes through an entry, ordered by the orderBy fields; top 0 means all.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String[]> fields = Select.parse(selectFields);
        List<DynamicObject[]> pairs = new ArrayList<>();
        for (DynamicObject row : load(entity)) {
            for (DynamicObject view : Select.expand(row, fields)) {
                if (passes(view, filters)) {
                    pairs.add(new DynamicObject[] {view, Select.project(view, fields, entity)});
                }
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            pairs.sort(Select.order(orderBy, (p, field) -> Paths.value(p[0], field)));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        for (DynamicObject[] pair : pairs) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            result.add(pair[1]);
        }
        return result;
    }

    /** Writes a copy of the entity into its table, replacing the row with its id; gives it an id when it has none. */
    public static synchronized Object save(String entity, DynamicObject data) {
        if (data.getLong("id") == 0L) {
            data.set("id", nextId());
        }
        Object id = data.getPkValue();
        List<DynamicObject> rows = table(entity);
        DynamicObject copy = copy(data);
        for (int i = 0; i < rows.size(); i++) {
            if (QFilter.compare(rows.get(i).getPkValue(), id) == 0) {
                DynamicObject old = rows.set(i, copy);
                undo(() -> rows.set(rows.indexOf(copy), old));
                Transcript.add(null, "saved " + entity + " #" + id);
                return id;
            }
        }
        rows.add(copy);
        undo(() -> rows.remove(copy));
        Transcript.add(null, "saved " + entity + " #" + id);
        return id;
    }

    /** Removes the rows of an entity that pass the filters; returns how many. */
    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> rows = table(entity);
        int count = 0;
        for (DynamicObject row : rows(entity)) {
            if (passes(resolved(entity, row), filters)) {
                int index = rows.indexOf(row);
                rows.remove(index);
                undo(() -> rows.add(Math.min(index, rows.size()), row));
                Transcript.add(null, "deleted " + entity + " #" + row.getPkValue());
                count++;
            }
        }
        return count;
    }

    /** The point in the record of writes that rollback can undo back to. */
    public static synchronized int mark() {
        return UNDO.size();
    }

    /** Undoes the writes made since the mark. */
    public static synchronized void rollback(int mark) {
        while (UNDO.size() > mark) {
            UNDO.remove(UNDO.size() - 1).run();
        }
    }

    private static void undo(Runnable action) {
        UNDO.add(action);
    }

    /** A deep copy of a data entity: references and rows are copied too. */
    private static DynamicObject copy(DynamicObject source) {
        DynamicObject copy = new DynamicObject(new DynamicObjectType(source.getDataEntityType().getName()));
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (source.containsProperty(name)) {
                copy.set(name, copyValue(source.get(name), copy));
            }
        }
        copy.getDataEntityState().clearBizChanged();
        return copy;
    }

    private static Object copyValue(Object value, DynamicObject parent) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicObjectType(), parent);
            source.forEach(row -> rows.add(copy(row)));
            return rows;
        }
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        return value;
    }

    /** A copy of a stored row with its references filled in from their tables. */
    private static DynamicObject resolved(String entity, DynamicObject row) {
        DynamicObject copy = copy(row);
        resolve(entity, copy, 0);
        copy.getDataEntityState().clearBizChanged();
        return copy;
    }

    private static void resolve(String entity, DynamicObject row, int depth) {
        if (depth > 4) {
            return;
        }
        for (IDataEntityProperty property : new ArrayList<>(row.getDataEntityType().getProperties())) {
            String name = property.getName();
            Object value = row.get(name);
            String ref = refEntity(entity, name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    resolve(entity + "." + name, item, depth);
                }
            } else if (ref != null && (value instanceof DynamicObject || value instanceof Number)) {
                DynamicObject target = value instanceof DynamicObject ? (DynamicObject) value : null;
                if (target == null) {
                    target = new DynamicObject(new DynamicObjectType(name));
                    target.set("id", value);
                    row.set(name, target);
                }
                for (DynamicObject stored : table(ref)) {
                    if (QFilter.compare(stored.getPkValue(), target.getPkValue()) == 0) {
                        for (IDataEntityProperty p : stored.getDataEntityType().getProperties()) {
                            if (stored.containsProperty(p.getName()) && !target.containsProperty(p.getName())) {
                                target.set(p.getName(), copyValue(stored.get(p.getName()), target));
                            }
                        }
                    }
                }
                resolve(ref, target, depth + 1);
                target.getDataEntityState().clearBizChanged();
            }
        }
    }
}
