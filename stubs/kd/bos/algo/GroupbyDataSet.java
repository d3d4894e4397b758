// Stand-in for the host platform's data set grouping (kd.bos.algo): one row per distinct value
// combination of the group columns (nulls alike), with the values of concatenated columns joined.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] groupColumns;
    private final List<String> concatColumns = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupColumns) {
        this.source = source;
        this.groupColumns = groupColumns;
    }

    public GroupbyDataSet groupConcat(String column) {
        concatColumns.add(column);
        return this;
    }

    /** The group columns, then each concatenated column: its values in the group, comma-separated, a null as "null". */
    public DataSet finish() {
        Map<List<Object>, List<List<String>>> groups = new LinkedHashMap<>();
        for (Object[] row : source.take()) {
            List<Object> key = new ArrayList<>();
            for (String column : groupColumns) {
                key.add(source.names(row, null, null).apply(column));
            }
            List<List<String>> texts = groups.computeIfAbsent(key, k -> new ArrayList<>());
            for (int i = 0; i < concatColumns.size(); i++) {
                if (texts.size() <= i) {
                    texts.add(new ArrayList<>());
                }
                texts.get(i).add(String.valueOf(source.names(row, null, null).apply(concatColumns.get(i))));
            }
        }
        List<String> names = new ArrayList<>(Arrays.asList(groupColumns));
        names.addAll(concatColumns);
        List<Object[]> result = new ArrayList<>();
        groups.forEach((key, texts) -> {
            List<Object> row = new ArrayList<>(key);
            texts.forEach(values -> row.add(String.join(",", values)));
            result.add(row.toArray());
        });
        return new DataSet(names, result);
    }
}
