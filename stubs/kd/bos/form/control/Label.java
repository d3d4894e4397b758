// Stand-in for the host platform's label (kd.bos.form.control); clickable like a button.
package kd.bos.form.control;

public class Label extends Button {

    public void setText(String text) {
        record("text \"" + text + "\"");
    }
}
