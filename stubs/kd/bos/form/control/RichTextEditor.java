// Stand-in for the host platform's rich text editor (kd.bos.form.control): its text is the value of the field it edits.
package kd.bos.form.control;

public class RichTextEditor extends Control {

    public String getText() {
        Object text = view.getModel().getValue(key);
        return text == null ? null : text.toString();
    }
}
