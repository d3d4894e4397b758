// Stand-in for the host platform's event of a toolbar item click (kd.bos.form.control.events).
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ItemClickEvent(Object source) {
        super(source);
    }

}
