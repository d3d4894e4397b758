// Stand-in for the host platform's event when a control is created (kd.bos.form.events).
package kd.bos.form.events;

import java.util.EventObject;

public class OnGetControlArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String key;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
