// Part of the host stand-in: runs a report data plugin (kind "report": query() with the filter
// items, the rows printed) or a print plugin (kind "print": the bills loaded as the main data
// source, afterLoadData, then loadCustomData for each custom data source, the data printed).
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DataSource;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

final class ReportPrintRunner {

    private ReportPrintRunner() {
    }

    /**
     * Runs the opened report or print, then once more for each event: {"query": {filter}}, or
     * {"print": pk} and {"print": pk, "ds": name, "custom": [name, ...]} for another template's data sources.
     */
    static void run(JSONObject open, JSONArray events) {
        boolean report = "report".equals(open.getString("kind"));
        if (report) {
            query(open, open.getJSONObject("filter"));
        } else {
            print(open, open.get("pk"), open.getString("form"), open.getJSONArray("custom"));
        }
        for (int i = 0; events != null && i < events.size(); i++) {
            JSONObject event = events.getJSONObject(i);
            Runner.step(event);
            if (report) {
                query(open, event.getJSONObject("query"));
            } else {
                boolean other = event.containsKey("ds");
                print(open, event.get("print"), other ? event.getString("ds") : open.getString("form"),
                        other ? event.getJSONArray("custom") : open.getJSONArray("custom"));
            }
        }
    }

    private static void query(JSONObject open, JSONObject items) {
        FilterInfo filter = new FilterInfo();
        if (items != null) {
            items.forEach((key, value) -> filter.addFilterItem(key, value instanceof JSONArray ? baseData(key, (JSONArray) value) : Json.toJava(value)));
        }
        DataSet rows;
        try {
            AbstractReportListDataPlugin plugin = Metadata.newInstance(open.getString("plugin"));
            rows = plugin.query(new ReportQueryParam(filter), null);
        } catch (Throwable t) {
            throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
        }
        int count = 0;
        for (Row row : rows) {
            Transcript.add(null, "row " + ++count + ": " + row);
        }
        Transcript.add(null, count + " report rows");
    }

    /** Chosen base data of a filter item: rows holding the ids. */
    private static DynamicObjectCollection baseData(String key, JSONArray ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), null);
        ids.forEach(id -> rows.addNew().set("id", Json.toJava(id)));
        return rows;
    }

    /** Prints the bills as the data source; every entry of the entity is a collection, empty when a bill has no rows. */
    private static void print(JSONObject open, Object pks, String dsName, JSONArray custom) {
        String entity = Runner.entityOf(open);
        List<DataRowSet> rows = new ArrayList<>();
        for (Object pk : pks instanceof JSONArray ? (JSONArray) pks : List.of(pks)) {
            DynamicObject bill = Database.loadOne(entity, Json.toJava(pk));
            if (bill == null) {
                throw new IllegalArgumentException("no " + entity + " #" + pk);
            }
            DataRowSet set = rowSet(bill);
            Arrays.stream(Metadata.values(entity, "entries")).filter(e -> !(set.getField(e) instanceof CollectionField)).forEach(e -> set.put(e, new CollectionField()));
            rows.add(set);
        }
        AbstractPrintPlugin plugin = Metadata.newInstance(open.getString("plugin"));
        plugin.afterLoadData(new AfterLoadDataEvent(new DataSource(dsName), rows));
        for (int i = 0; i < rows.size(); i++) {
            Transcript.add(null, dsName + " row " + (i + 1) + ": " + rows.get(i));
        }
        for (int i = 0; custom != null && i < custom.size(); i++) {
            CustomDataLoadEvent event = new CustomDataLoadEvent(new DataSource(custom.getString(i)));
            plugin.loadCustomData(event);
            Transcript.add(null, custom.getString(i) + " rows: " + event.getCustomDataRows());
        }
    }

    /** Print data of a bill: its fields, the fields of its references as "ref.field", its entries as collections (see print). */
    private static DataRowSet rowSet(DynamicObject row) {
        DataRowSet set = new DataRowSet();
        fill(set, "", row);
        return set;
    }

    private static void fill(DataRowSet set, String prefix, DynamicObject row) {
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = row.get(name);
            if (value instanceof DynamicObjectCollection && prefix.isEmpty()) {
                CollectionField rows = new CollectionField();
                ((DynamicObjectCollection) value).forEach(item -> rows.getValue().add(rowSet(item)));
                set.put(name, rows);
            } else if (value instanceof DynamicObject) {
                fill(set, prefix + name + ".", (DynamicObject) value);
            } else if (row.containsProperty(name) && !(value instanceof DynamicObjectCollection)) {
                TextField text = new TextField();
                text.setValue(value instanceof Date ? Json.show(value) : value);
                set.put(prefix + name, text);
            }
        }
    }
}
