// Stand-in for the host platform's print event after a data source is loaded (kd.bos.print.core.plugin.event).
package kd.bos.print.core.plugin.event;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.DataSource;

public class AfterLoadDataEvent {

    private final DataSource dataSource;
    private final List<DataRowSet> dataRowSets;

    public AfterLoadDataEvent(DataSource dataSource, List<DataRowSet> dataRowSets) {
        this.dataSource = dataSource;
        this.dataRowSets = dataRowSets;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public List<DataRowSet> getDataRowSets() {
        return dataRowSets;
    }
}
