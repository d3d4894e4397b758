// Stand-in for the HR platform library's data access helper of one entity
// (kd.hr.hbp.business.servicehelper), over the in-memory database. Loads give whole data entities
// with their references; the "original" queries give flat rows of the selected fields.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import host.Database;
import host.Paths;
import host.Select;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    /**
     * The select list is ignored in this and the other loads and queries of whole entities, which
     * always return every field with its references. The platform loads only the fields listed.
     */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return Database.loadOne(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Database.load(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Database.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Database.load(entityName, filters);
        if (orderBy != null && !orderBy.isBlank()) {
            rows.sort(Select.order(orderBy, Paths::value));
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return Database.loadOne(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query(null, new QFilter[] {new QFilter("id", "in", pks)});
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return Database.query(entityName, selectFields, filters, null, 0);
    }

    /** The flat rows of the selected fields as a data set, its columns named by the select list. */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        List<String> columns = new ArrayList<>();
        Select.parse(selectFields).forEach(field -> columns.add(field[1]));
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : Database.query(entityName, selectFields, filters, null, 0)) {
            rows.add(columns.stream().map(row::get).toArray());
        }
        return new DataSet(columns, rows);
    }

    public boolean isExists(QFilter[] filters) {
        return !Database.load(entityName, filters).isEmpty();
    }

    public Object saveOne(DynamicObject data) {
        return Database.save(entityName, data);
    }

    public void save(DynamicObject[] data) {
        for (DynamicObject one : data) {
            Database.save(entityName, one);
        }
    }

    public int deleteByFilter(QFilter[] filters) {
        return Database.delete(entityName, filters);
    }
}
