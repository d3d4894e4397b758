// Stand-in for the host platform's iframe control (kd.bos.form.control).
package kd.bos.form.control;

public class IFrame extends Control {

    public void setSrc(String src) {
        record("src " + src);
    }
}
