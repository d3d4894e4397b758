// Stand-in for the host platform's base class of operation plugins (kd.bos.entity.plugin): the
// server-side plugins that an operation of a form runs on its data, as the form's metadata names
// them. The host hands each one the operation's option and result; a plugin reports a failure by
// adding an error to the result, which fails the operation.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option;
    private OperationResult operationResult;

    /** Set by the host before the plugin's events. */
    public void initialize(OperateOption option, OperationResult operationResult) {
        this.option = option;
        this.operationResult = operationResult;
    }

    public OperateOption getOption() {
        return option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    /** The operation's work on its data entities. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
