// Stand-in for the host platform's property metadata interface (kd.bos.dataentity).
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();
}
