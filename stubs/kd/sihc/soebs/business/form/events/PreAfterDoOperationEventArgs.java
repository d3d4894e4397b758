// Stand-in for the base-service library's event after a passed pre-check
// (kd.sihc.soebs.business.form.events): the plugin names the operation that runs next.
package kd.sihc.soebs.business.form.events;

public class PreAfterDoOperationEventArgs {

    private String operationKey;
    private boolean showPartFailReason = true;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public boolean isShowPartFailReason() {
        return showPartFailReason;
    }

    public void setShowPartFailReason(boolean showPartFailReason) {
        this.showPartFailReason = showPartFailReason;
    }
}
