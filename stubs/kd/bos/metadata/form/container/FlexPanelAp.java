// Stand-in for the host platform's metadata of a flex panel (kd.bos.metadata.form.container): a
// container that a form adds at run time.
package kd.bos.metadata.form.container;

public class FlexPanelAp {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
