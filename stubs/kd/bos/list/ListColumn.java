// Stand-in for the host platform's list column (kd.bos.list): its field key, visibility flags and
// whether it is pinned.
package kd.bos.list;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListColumn extends AbstractColumnDesc implements IListColumn {

    private int visible;
    private boolean fixed;

    public ListColumn(String fieldKey, int visible) {
        super(fieldKey);
        this.visible = visible;
    }

    @Override
    public String getListFieldKey() {
        return getFieldKey();
    }

    @Override
    public int getVisible() {
        return visible;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible;
    }

    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
