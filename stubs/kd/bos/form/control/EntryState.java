// Stand-in for the host platform's client state of an entry (kd.bos.form.control): its focused row.
package kd.bos.form.control;

public class EntryState {

    private final int focusRow;

    public EntryState(int focusRow) {
        this.focusRow = focusRow;
    }

    public int getFocusRow() {
        return focusRow;
    }
}
