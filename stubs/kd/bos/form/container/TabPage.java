// Stand-in for the host platform's tab page (kd.bos.form.container).
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    public void setText(LocaleString text) {
        record("title \"" + text + "\"");
    }
}
