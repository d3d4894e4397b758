// Stand-in for the host platform's logger (kd.bos.logging).
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void error(String message, Object... args);

    void warn(String message, Object... args);
}
