// Stand-in for the host platform's message of an operation (kd.bos.entity.operate.result).
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
