// Stand-in for the host platform's event before a form closes (kd.bos.form.events). The stand-in
// does not show skipNoField: its setter stores nothing.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setSkipNoField(boolean skipNoField) {
    }
}
