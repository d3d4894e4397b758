// Stand-in for the host platform's OCR engine (kd.bos.ocr): there is no engine here, so it recognises nothing.
package kd.bos.ocr;

import java.util.Collections;
import java.util.Map;

import host.Transcript;

public final class OcrServiceHelper {

    private OcrServiceHelper() {
    }

    /** The fields recognised in the image by the template: none without an engine. */
    public static Map<String, Object> recognize(String entityNumber, String imageUrl, String templateNumber) {
        Transcript.add(null, "ocr of " + imageUrl + " by " + templateNumber + ": no engine");
        return Collections.emptyMap();
    }
}
