// Stand-in for the host platform's event of an attachment upload or removal (kd.bos.form.control.events).
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public UploadEvent(Object source) {
        super(source);
    }

}
