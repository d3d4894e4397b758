// Stand-in for the host platform's dynamic entity type (kd.bos.dataentity): a name and the
// properties that values have been set under (a stored entity's: every field of its table's rows),
// each with a fixed ordinal.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) properties.get(propertyName);
    }

    /** The property of that name, added with the next ordinal when the type does not have it. */
    public synchronized IDataEntityProperty registerProperty(String propertyName) {
        IDataEntityProperty property = properties.get(propertyName);
        if (property == null) {
            property = new DynamicProperty(propertyName, properties.size());
            properties.add(property);
        }
        return property;
    }
}
