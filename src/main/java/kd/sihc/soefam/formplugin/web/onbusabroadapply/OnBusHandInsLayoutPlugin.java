/*
 * Shows inspection information for one bill, whose id comes from the form's custom parameter "id".
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.Assert;
import kd.sihc.soefam.business.domain.onbusabroadapply.OnBusHandInsService;

/**
 * description: 按单据id展示检查信息插件
 *
 */
public final class OnBusHandInsLayoutPlugin extends AbstractFormPlugin {

    private static final OnBusHandInsService ON_BUS_HAND_INS_SERVICE = new OnBusHandInsService();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object pkId = getView().getFormShowParameter().getCustomParams().get("id");
        // A missing id fails this assertion. Any other value is converted through its string form,
        // so a non-numeric value throws from Long.parseLong.
        Assert.notNull(pkId, "pkIds");
        ON_BUS_HAND_INS_SERVICE.showOnBusInsSightForm(Long.parseLong(pkId.toString()), getView());
    }


}
