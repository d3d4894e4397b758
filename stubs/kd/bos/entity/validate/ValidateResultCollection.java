// Stand-in for the host platform's validation results of an operation (kd.bos.entity.validate).
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ValidateResultCollection {

    private final List<IOperateInfo> errors = new ArrayList<>();

    public List<IOperateInfo> getAllErrorInfo() {
        return errors;
    }
}
