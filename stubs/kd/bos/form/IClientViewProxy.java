// Stand-in for the host platform's proxy that sends client actions of a view (kd.bos.form).
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);
}
