// Stand-in for the host platform's listener of entry row clicks (kd.bos.form.control.events); the
// stand-in's grids take no such listener, so it is never called.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent evt) {
    }
}
