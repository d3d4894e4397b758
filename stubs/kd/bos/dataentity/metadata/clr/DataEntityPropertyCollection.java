// Stand-in for the host platform's property list of an entity type (kd.bos.dataentity).
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    /** The property of that name, or null; "x_id" is the id property of reference x, which shares its flags. */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return name.endsWith("_id") ? get(name.substring(0, name.length() - 3)) : null;
    }
}
