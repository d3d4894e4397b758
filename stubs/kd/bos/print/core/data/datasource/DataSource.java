// Stand-in for the host platform's print data source (kd.bos.print.core.data): its name in the template.
package kd.bos.print.core.data.datasource;

public class DataSource {

    private final String dsName;

    public DataSource(String dsName) {
        this.dsName = dsName;
    }

    public String getDsName() {
        return dsName;
    }
}
