/*
 * Fills a card form's content before its data is bound, handing the whole view to the shared
 * OnBusHandInsService instance.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.domain.onbusabroadapply.OnBusHandInsService;

/**
 * description: 初始化卡片内容插件
 *
 */
public final class OnBusHandInsCarPlugin extends AbstractFormPlugin {

    private static final OnBusHandInsService ON_BUS_HAND_INS_SERVICE = new OnBusHandInsService();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        ON_BUS_HAND_INS_SERVICE.initCardContent(getView());
    }
}
