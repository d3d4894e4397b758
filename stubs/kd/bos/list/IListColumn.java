// Stand-in for the host platform's column of a list (kd.bos.list).
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    int getVisible();

    void setVisible(int visible);

    void setFixed(boolean fixed);
}
