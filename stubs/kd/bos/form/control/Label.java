// Stand-in for the host platform's label (kd.bos.form.control); a clickable control, no button.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        record("text \"" + text + "\"");
    }
}
