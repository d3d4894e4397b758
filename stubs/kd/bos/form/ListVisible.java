// Stand-in for the host platform's visibility flags of a list column (kd.bos.form).
package kd.bos.form;

public enum ListVisible {
    INIT(1), LOOKUP(2);

    private final int visible;

    ListVisible(int visible) {
        this.visible = visible;
    }

    public int getVisible() {
        return visible;
    }
}
