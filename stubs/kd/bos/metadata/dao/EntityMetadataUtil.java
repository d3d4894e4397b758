// Stand-in for the host platform's form metadata reader (kd.bos.metadata.dao): the elements of a
// form as the project's metadata lists them ("<form>.items=key:Name,..." in metadata/forms.properties).
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Metadata;

public final class EntityMetadataUtil {

    private EntityMetadataUtil() {
    }

    /** The form's tree with "Items": one map per element with its "Id" and "Name". */
    public static Map<String, Object> getBillFieldTreeByNumber(String formNumber) {
        List<HashMap<String, String>> items = new ArrayList<>();
        for (String[] item : Metadata.items(formNumber)) {
            HashMap<String, String> element = new HashMap<>();
            element.put("Id", item[0]);
            element.put("Name", item[1]);
            items.add(element);
        }
        Map<String, Object> tree = new HashMap<>();
        tree.put("Id", formNumber);
        tree.put("Items", items);
        return tree;
    }
}
