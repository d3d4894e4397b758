// Stand-in for the host platform's unchecked exception with an error code (kd.bos.exception).
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final transient ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + message(errorCode, args), cause(args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + message(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String message(ErrorCode errorCode, Object... args) {
        String text = errorCode.getMessage();
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    private static Throwable cause(Object... args) {
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof Throwable) {
                return (Throwable) arg;
            }
        }
        return null;
    }
}
