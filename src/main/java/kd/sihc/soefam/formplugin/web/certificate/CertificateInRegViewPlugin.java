/*
 * Read-only view of an in-storage registration. Before binding, it parses the regdate string
 * passed in the show parameters into the data entity's regdate field, and wraps a parse failure in
 * a RuntimeException.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import java.text.ParseException;
import java.util.EventObject;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 证照管理-查看证照入库登记插件
 */

public final class CertificateInRegViewPlugin extends CertificateRegViewBasePlugin {



    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String regDate = this.getView().getFormShowParameter().getCustomParam("regdate");
        try {
            this.getModel().getDataEntity().set( "regdate",HRDateTimeUtils.parseDate(regDate));
        } catch (ParseException parseException) {
            throw new RuntimeException(parseException);
        }
    }

}
