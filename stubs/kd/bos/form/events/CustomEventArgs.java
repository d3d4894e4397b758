// Stand-in for the host platform's custom event from the client (kd.bos.form.events). The stand-in
// keeps only the key: no plugin reads the event name or arguments, so they are not stored.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String key;

    public CustomEventArgs(Object source, String key, String eventName, String eventArgs) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
