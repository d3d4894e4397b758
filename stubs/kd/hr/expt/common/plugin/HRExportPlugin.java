// Stand-in for the HR platform library's export hook of a list (kd.hr.expt.common.plugin).
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    /** Before the exported rows are written: a plugin may change the cells in place. */
    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
