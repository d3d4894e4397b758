// Stand-in for the host platform's event of marking an attachment (kd.bos.form.control.events).
package kd.bos.form.control.events;

import java.util.EventObject;

public class AttachmentMarkEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public AttachmentMarkEvent(Object source) {
        super(source);
    }
}
