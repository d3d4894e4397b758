// Stand-in for the host platform's control of a form (kd.bos.form.control): its key, its view and
// its click listeners; what it shows is recorded in the transcript.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import host.Transcript;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Records what this control now shows. */
    protected void record(String text) {
        Transcript.add(view, key + ": " + text);
    }
}
