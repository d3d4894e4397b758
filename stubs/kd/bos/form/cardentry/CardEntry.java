// Stand-in for the host platform's card entry (kd.bos.form.cardentry): an entry grid whose rows
// show or hide their own child controls.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        record("row " + rowIndex + " " + (visible ? "shows " : "hides ") + String.join(", ", keys));
    }
}
