package kd.sihc.soefam.common.constants.ocr;

/**
 * 证照OCR识别常量
 */
public interface OcrParamConstants {

    /** 往来港澳台通行证识别模板 */
    String TEMPLATE_GAT_PASS = "OCRTEMPLATE-GATPass";

    /** 护照识别模板 */
    String TEMPLATE_PASSPORT = "OPM-Passport";

    /** 证照照片字段 */
    String FIELD_FACE_IMAGE = "faceimage";
}
