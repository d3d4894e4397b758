// Stand-in for the host platform's print data field (kd.bos.print.core.data.field): a value; its
// text is the value's text, empty for none.
package kd.bos.print.core.data.field;

public abstract class Field {

    protected Object value;

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
