// Stand-in for the host platform's business exception (kd.bos.exception).
package kd.bos.exception;

public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public KDBizException(String message) {
        super(new ErrorCode("bos.bizException", message));
    }
}
