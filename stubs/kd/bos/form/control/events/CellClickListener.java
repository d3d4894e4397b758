// Stand-in for the host platform's listener of entry grid cell clicks (kd.bos.form.control.events).
package kd.bos.form.control.events;

public interface CellClickListener {

    void cellClick(CellClickEvent evt);

    void cellDoubleClick(CellClickEvent evt);
}
