// Stand-in for the host platform's field editor (kd.bos.form.field).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        record(mustInput ? "required" : "not required");
    }
}
