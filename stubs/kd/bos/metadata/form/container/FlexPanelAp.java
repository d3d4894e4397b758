// Stand-in for the host platform's metadata of a flex panel (kd.bos.metadata.form.container): a
// container that a form adds at run time, with the controls inside it.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

public class FlexPanelAp {

    private String key;
    private final List<Object> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
