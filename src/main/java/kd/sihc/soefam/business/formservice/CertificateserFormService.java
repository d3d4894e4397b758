/*
 * Form helpers for certificates: builds the multi-select certificate list through
 * FilPersonListFormService's shared list builder, and decides whether OCR recognition may be
 * offered for a template.
 */
package kd.sihc.soefam.business.formservice;

import java.util.Arrays;

import kd.bos.form.CloseCallBack;
import kd.bos.license.LicenseServiceHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.ocr.OcrParamConstants;

/**
 * 证照表单服务
 */
public class CertificateserFormService {

    /** 证照多选列表的显示参数 */
    public ListShowParameter getCertificateListShowParameter(CloseCallBack callBack, String caption, QFilter filter) {
        return FilPersonListFormService.getListShowParameter(CertificateConstants.ENTITY_CERTIFICATE, callBack, caption, filter);
    }

    /** 证照OCR识别是否可用：须已获OCR识别许可，且证照类型的识别模板受支持 */
    public Boolean getOCRLicense(String templateNumber) {
        // Both conditions must hold; the template check runs only after the license passes, and a
        // null template number is not in the list, so it gives false.
        return LicenseServiceHelper.checkFunction("soefam", "ocr")
            && Arrays.asList(OcrParamConstants.TEMPLATE_GAT_PASS, OcrParamConstants.TEMPLATE_PASSPORT).contains(templateNumber);
    }
}
