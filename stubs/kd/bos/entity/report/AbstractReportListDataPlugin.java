// Stand-in for the host platform's base class of report data plugins (kd.bos.entity.report).
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    /** The report's rows for the filter; the second argument is the selected object, if any. */
    public abstract DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable;
}
