// Stand-in for the host platform's print text field (kd.bos.print.core.data.field).
package kd.bos.print.core.data.field;

public class TextField extends Field {

    public void setValue(Object value) {
        this.value = value;
    }
}
