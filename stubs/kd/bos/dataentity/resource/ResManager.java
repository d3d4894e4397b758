// Stand-in for the host platform's resource texts (kd.bos.dataentity.resource): one language, so
// a text is its default text, with its %s- or {0}-style arguments filled in.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("%") ? String.format(text, args) : MessageFormat.format(text, args);
    }
}
