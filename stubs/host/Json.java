// Part of the host stand-in: turns the scenario's JSON into data entities and Java values, and
// values back into readable text for the transcript.
package host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Json {

    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
    private static final String DATE_TIME = DATE + " \\d{2}:\\d{2}:\\d{2}";

    private Json() {
    }

    /** A data entity of the named type from a JSON object: objects become references, arrays of objects rows. */
    public static DynamicObject toEntity(String typeName, JSONObject json) {
        DynamicObject entity = new DynamicObject(new DynamicObjectType(typeName));
        fill(entity, json);
        entity.getDataEntityState().clearBizChanged();
        return entity;
    }

    private static void fill(DynamicObject entity, JSONObject json) {
        for (Map.Entry<String, Object> field : json.entrySet()) {
            entity.set(field.getKey(), toValue(field.getKey(), field.getValue(), entity));
        }
    }

    /** A field value from JSON, as a data entity holds it; strings that are dates become dates. */
    public static Object toValue(String key, Object json, DynamicObject parent) {
        if (json instanceof JSONObject) {
            return toEntity(key, (JSONObject) json);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            if (!array.isEmpty() && array.stream().allMatch(JSONObject.class::isInstance)) {
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), parent);
                for (Object item : array) {
                    DynamicObject row = rows.addNew();
                    fill(row, (JSONObject) item);
                    row.getDataEntityState().clearBizChanged();
                }
                return rows;
            }
            List<Object> values = new ArrayList<>();
            array.forEach(item -> values.add(toValue(key, item, parent)));
            return values;
        }
        if (json instanceof String && isDate((String) json)) {
            return parseDate((String) json);
        }
        return toJava(json);
    }

    /** A plain Java value from JSON, as a custom parameter holds it: maps, lists (JSONArray, as arrays written in JSON arrive), Long, BigDecimal, String. */
    public static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) json).forEach((k, v) -> map.put(k, toJava(v)));
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray list = new JSONArray();
            ((JSONArray) json).forEach(item -> list.add(toJava(item)));
            return list;
        }
        if (json instanceof Integer || json instanceof Short || json instanceof java.math.BigInteger) {
            return ((Number) json).longValue();
        }
        if (json instanceof Double || json instanceof Float) {
            return new BigDecimal(json.toString());
        }
        return json;
    }

    /** Whether the text is a date as scenarios write it: "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    public static boolean isDate(String text) {
        return text.matches(DATE + "|" + DATE_TIME);
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** Readable text of a value for the transcript. */
    public static String show(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        if (value instanceof String || value instanceof LocaleString) {
            return "\"" + value + "\"";
        }
        if (value instanceof DynamicObject) {
            DynamicObject entity = (DynamicObject) value;
            StringBuilder text = new StringBuilder("{");
            for (IDataEntityProperty property : entity.getDataEntityType().getProperties()) {
                if (entity.containsProperty(property.getName())) {
                    text.append(text.length() > 1 ? ", " : "").append(property.getName()).append('=')
                            .append(show(entity.get(property.getName())));
                }
            }
            return text.append('}').toString();
        }
        if (value instanceof Iterable) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (Iterable<?>) value) {
                text.append(text.length() > 1 ? ", " : "").append(show(item));
            }
            return text.append(']').toString();
        }
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            ((Map<?, ?>) value).forEach((k, v) -> text.append(text.length() > 1 ? ", " : "").append(k).append('=').append(show(v)));
            return text.append('}').toString();
        }
        if (value instanceof Object[]) {
            return show(java.util.Arrays.asList((Object[]) value));
        }
        return value.toString();
    }
}
