// Stand-in for the host platform's key and text pair (kd.bos.entity.datamodel), e.g. a field and its caption.
package kd.bos.entity.datamodel;

public class KeyValue {

    public String key;

    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
