// Stand-in for the host platform's error or validation message of an operation on one row
// (kd.bos.entity.operate.result).
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {

    private final Object pkValue;
    private final String message;

    public OperateInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
