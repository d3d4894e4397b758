// Stand-in for the HR platform library's image address helper (kd.hr.hbp.common.util): a stored
// path becomes the address the file service serves it under.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return "http://localhost/ierp/attachment/download.do?path=" + (path.startsWith("/") ? path : "/" + path);
    }
}
