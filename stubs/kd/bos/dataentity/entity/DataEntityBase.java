// Stand-in for the host platform's base class of data entities (kd.bos.dataentity).
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    private final DataEntityState state = new DataEntityState();

    public abstract Object getPkValue();

    public DataEntityState getDataEntityState() {
        return state;
    }
}
