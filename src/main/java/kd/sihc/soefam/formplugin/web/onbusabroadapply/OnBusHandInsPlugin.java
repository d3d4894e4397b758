/*
 * Shows inspection results in a form whose certificate section can be collapsed and expanded. The
 * content is filled by OnBusHandInsService from the showType and faid custom parameters.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.domain.onbusabroadapply.OnBusHandInsService;

/**
 * description: 打开界面查看检查结果插件
 *
 */
public final class OnBusHandInsPlugin extends AbstractFormPlugin {

    private static final OnBusHandInsService ON_BUS_HAND_INS_SERVICE = new OnBusHandInsService();

    /**
     * 注册监听事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both buttons get the click listener, and click then swaps which one is visible.
        addClickListeners("certdown", "certup");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The two branches mirror each other. Exactly one of certup and certdown is visible at a
        // time, and flex_certinfo is shown together with certup.
        switch (key) {
            // 收起证件信息
            case "certup":
                this.getView().setVisible(Boolean.TRUE, "certdown");
                this.getView().setVisible(Boolean.FALSE, "flex_certinfo", "certup");
                break;
            // 展开证件信息
            case "certdown":
                this.getView().setVisible(Boolean.TRUE, "certup", "flex_certinfo");
                this.getView().setVisible(Boolean.FALSE, "certdown");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object showType = getView().getFormShowParameter().getCustomParam("showType");
        Object pkId = getView().getFormShowParameter().getCustomParam("faid");
        // panel_content is hidden before the service call. Either parameter is null when the
        // caller did not pass it, and both are handed on unchanged.
        getView().setVisible(Boolean.FALSE, "panel_content");
        ON_BUS_HAND_INS_SERVICE.showOnBusInsCarForm(showType, pkId, getView());

    }


}
