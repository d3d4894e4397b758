// Part of the host stand-in: the data model of an open form. It holds the data entity and its entry
// rows, turns ids set into reference fields into the referenced rows, records the values set and
// fires propertyChanged on the view's plugins when a value changes.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.mvc.form.FormView;

/**
 * Keeps one data entity per form and routes each field read or write to the entity itself or, when
 * the entity lacks the field, to the entry that holds it, found through the form's metadata or the
 * entity's entry collections; that entry's current row is used, which is row 0 by default or -1
 * when the entry is empty. A write converts the value first, then raises propertyChanged unless
 * the old and new values are equal or are references with the same id and field count. Whether
 * data changed is read from a forced flag plus the fields' business-changed flags, including those
 * in entry rows.
 */
public class FormModel implements IDataModel {

    private final FormView view;
    private final String entityId;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private String lastEntry;
    private boolean forcedChanged;

    public FormModel(FormView view, String entityId, DynamicObject dataEntity) {
        this.view = view;
        this.entityId = entityId;
        this.dataEntity = dataEntity == null ? new DynamicObject(new DynamicObjectType(entityId)) : dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    /** The entry holding a field: the form's metadata, else an entry whose rows hold it. */
    private String entryOf(String key) {
        String entry = Metadata.entryOf(view.getFormShowParameter().getFormId(), key);
        if (entry == null && !Objects.equals(entityId, view.getFormShowParameter().getFormId())) {
            entry = Metadata.entryOf(entityId, key);
        }
        if (entry != null) {
            return entry;
        }
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            Object value = dataEntity.get(property.getName());
            if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getDynamicObjectType().getProperty(key) != null) {
                return property.getName();
            }
        }
        return null;
    }

    /** The entry of a field set or read by row index: as entryOf, else the last entry touched. */
    private String rowEntryOf(String key) {
        String entry = entryOf(key);
        return entry != null ? entry : lastEntry;
    }

    @Override
    public Object getValue(String key) {
        if ("id".equals(key)) {
            return dataEntity.getPkValue();
        }
        if (!dataEntity.containsProperty(key)) {
            String entry = entryOf(key);
            if (entry != null) {
                return getValue(key, getEntryCurrentRowIndex(entry));
            }
        }
        Object value = dataEntity.get(key);
        if (value == null && Database.refEntity(entityId, key + ".fbasedataid") != null) {
            return dataEntity.getDynamicObjectCollection(key);
        }
        return value;
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject row = getEntryRowEntity(rowEntryOf(key), rowIndex);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = dataEntity.containsProperty(key) ? null : entryOf(key);
        if (entry != null) {
            setValue(key, value, getEntryCurrentRowIndex(entry));
        } else {
            change(dataEntity, entityId, key, value, key);
        }
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        setEntryValue(rowEntryOf(key), key, value, rowIndex);
    }

    /** Sets a field of the given entry's row, as the user does in that grid. */
    public void setEntryValue(String entry, String key, Object value, int rowIndex) {
        DynamicObject row = getEntryRowEntity(entry, rowIndex);
        if (row == null) {
            throw new IndexOutOfBoundsException("no row " + rowIndex + " in " + entry + " for " + key);
        }
        change(row, entityId + "." + entry, key, value, entry + "[" + rowIndex + "]." + key);
    }

    private void change(DynamicObject target, String owner, String key, Object value, String label) {
        Object oldValue = target.get(key);
        Object newValue = numeric(oldValue, convert(owner, key, value));
        target.set(key, newValue);
        if (Objects.equals(oldValue, newValue) || sameReference(oldValue, newValue)) {
            return;
        }
        Transcript.add(view, "value " + label + " = " + Json.show(newValue));
        IDataEntityProperty property = target.getDataEntityType().getProperty(key);
        view.firePropertyChanged(new PropertyChangedArgs(property, new ChangeData[] {new ChangeData(target, oldValue, newValue)}));
    }

    /** Text or a number set into a numeric field becomes a number of the field's type, as the host converts it. */
    private static Object numeric(Object oldValue, Object value) {
        if (!(oldValue instanceof Number) || !(value instanceof String || value instanceof Number)) {
            return value;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        java.math.BigDecimal number = new java.math.BigDecimal(text);
        return oldValue instanceof Long ? (Object) number.longValue() : oldValue instanceof Integer ? (Object) number.intValue() : number;
    }

    private static boolean sameReference(Object a, Object b) {
        return a instanceof DynamicObject && b instanceof DynamicObject
                && Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue())
                && ((DynamicObject) a).getDataEntityType().getProperties().size() == ((DynamicObject) b).getDataEntityType().getProperties().size();
    }

    /** A value as the field holds it: an id or ids set into a reference field become the referenced rows. */
    private Object convert(String owner, String key, Object value) {
        if (value instanceof JSONObject) {
            return Json.toEntity(key, (JSONObject) value);
        }
        String multiRef = Database.refEntity(owner, key + ".fbasedataid");
        if (multiRef != null && (value instanceof Object[] || value instanceof Collection)) {
            Collection<?> ids = value instanceof Object[] ? List.of((Object[]) value) : (Collection<?>) value;
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), dataEntity);
            for (Object id : ids) {
                DynamicObject row = rows.addNew();
                if (id instanceof DynamicObject && ((DynamicObject) id).containsProperty("fbasedataid")) {
                    id = ((DynamicObject) id).get("fbasedataid");
                }
                row.set("fbasedataid", id instanceof DynamicObject ? id : reference(multiRef, id));
            }
            return rows;
        }
        String ref = Database.refEntity(owner, key);
        if (ref != null && value != null && !(value instanceof DynamicObject) && !"".equals(value)) {
            return reference(ref, value);
        }
        return value;
    }

    private static DynamicObject reference(String entity, Object id) {
        Object pk = id instanceof Number ? Long.valueOf(((Number) id).longValue()) : Long.valueOf(id.toString());
        DynamicObject row = Database.loadOne(entity, pk);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(entity));
            row.set("id", pk);
            row.getDataEntityState().clearBizChanged();
        }
        return row;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        lastEntry = entryKey;
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryRowCount(entryKey) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        lastEntry = entryKey;
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        Transcript.add(view, "new row " + entryKey + "[" + (rows.size() - 1) + "]");
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        getEntryEntity(entryKey).remove(rowIndex);
        Transcript.add(view, "deleted row " + entryKey + "[" + rowIndex + "]");
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        Transcript.add(view, "cleared " + entryKey);
    }

    @Override
    public void updateCache() {
        // the stand-in keeps the model itself; there is no separate cache to write
    }

    @Override
    public boolean getDataChanged() {
        return forcedChanged || !changedFields().isEmpty();
    }

    @Override
    public void setDataChanged(boolean changed) {
        forcedChanged = changed;
        if (!changed) {
            clearChanged(dataEntity);
        }
    }

    private static void clearChanged(DynamicObject entity) {
        entity.getDataEntityState().clearBizChanged();
        for (IDataEntityProperty property : entity.getDataEntityType().getProperties()) {
            Object value = entity.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(FormModel::clearChanged);
            }
        }
    }

    /** The fields whose business-changed flag is set, entry fields as entry.field. */
    public List<String> changedFields() {
        List<String> fields = new ArrayList<>();
        collectChanged(dataEntity, "", fields);
        return fields;
    }

    private static void collectChanged(DynamicObject entity, String prefix, List<String> fields) {
        for (IDataEntityProperty property : entity.getDataEntityType().getProperties()) {
            Object value = entity.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    collectChanged(row, prefix + property.getName() + ".", fields);
                }
            } else if (entity.containsProperty(property.getName()) && entity.getDataEntityState().isBizChanged(property.getOrdinal())
                    && !fields.contains(prefix + property.getName())) {
                fields.add(prefix + property.getName());
            }
        }
    }
}
