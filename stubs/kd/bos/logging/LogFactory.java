// Stand-in for the host platform's logger factory (kd.bos.logging): messages go to standard error,
// info only when the system property host.log is true, so that the transcript stays readable.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                if (Boolean.getBoolean("host.log")) {
                    write("INFO", message, args);
                }
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(level + " " + type.getSimpleName() + " " + message);
                for (Object arg : args) {
                    text.append(' ').append(arg instanceof Throwable ? ((Throwable) arg).toString() : String.valueOf(arg));
                }
                System.err.println(text);
            }
        };
    }
}
