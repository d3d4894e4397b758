/*
 * Wraps OCR recognition of a certificate image into a JSON object, and tells which date pattern a
 * recognised date string follows so callers can parse it.
 */
package kd.sihc.soefam.business.application.service.certificate;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.ocr.OcrServiceHelper;

/**
 * 证照应用服务
 */
public class CertificateApplicationService {

    /** 识别出的日期文本及其日期格式 */
    private static final String[][] DATE_FORMATS = {
        {"\\d{4}\\.\\d{2}\\.\\d{2}", "yyyy.MM.dd"},
        {"\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd"},
        {"\\d{4}/\\d{2}/\\d{2}", "yyyy/MM/dd"},
        {"\\d{4}年\\d{2}月\\d{2}日", "yyyy年MM月dd日"},
        {"\\d{8}", "yyyyMMdd"}};

    /** OCR识别证照图片，未识别到内容时为null */
    public JSONObject getCertificateInfoByOCR(String entityNumber, String imagePath, String templateNumber) {
        Map<String, Object> fields = OcrServiceHelper.recognize(entityNumber, imagePath, templateNumber);
        return fields == null || fields.isEmpty() ? null : new JSONObject(fields);
    }

    /** 识别出的日期文本的日期格式 */
    public String getDateFormat(String dateText) {
        String text = dateText == null ? "" : dateText.trim();
        for (String[] format : DATE_FORMATS) {
            // String.matches needs the whole text to match, so "2020.01.31" fits only the first
            // pattern and "20200131" only the last.
            if (text.matches(format[0])) {
                return format[1];
            }
        }
        // Null or blank text trims to an empty string that matches no pattern and ends here.
        throw new IllegalArgumentException("unknown date format: " + dateText);
    }
}
