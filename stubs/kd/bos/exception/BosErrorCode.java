// Stand-in for the host platform's common error codes (kd.bos.exception).
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "系统错误：{0}");

    private BosErrorCode() {
    }
}
