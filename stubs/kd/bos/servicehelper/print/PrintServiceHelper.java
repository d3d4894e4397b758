// Stand-in for the host platform's print service (kd.bos.servicehelper.print), a plain one that
// renders nothing: the print templates of a form from the in-memory table bos_printtemplate (id,
// form, name, isdefault, org), and the preview address of bills printed with a template, on the
// print server that the setting "print.server" names (this machine unless set).
package kd.bos.servicehelper.print;

import java.util.List;
import java.util.stream.Collectors;

import host.Database;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class PrintServiceHelper {

    private PrintServiceHelper() {
    }

    /** The print templates of the form, in the order they were set up. */
    public static List<DynamicObject> getTemplates(String formId) {
        return Database.load("bos_printtemplate", new QFilter("form", "=", formId));
    }

    /** The address of the preview of the bills printed with the template. */
    public static String getPreviewUrl(String templateId, List<?> pkIds) {
        if (Database.loadOne("bos_printtemplate", templateId) == null) {
            throw new IllegalArgumentException("no print template " + templateId);
        }
        return System.getProperty("print.server", "http://localhost:8080") + "/print/preview?template=" + templateId
                + "&ids=" + pkIds.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
