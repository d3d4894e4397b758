package kd.sihc.soefam.business.domain.onbusabroadapply;

import java.util.Collections;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 办理洞察服务：在容器中动态加入面板并嵌入页面
 */
public class OnBusHandInsService {

    /** 在父容器中加入以panelKey为标识的面板 */
    public void buildContainer(String parentContainerKey, IFormView view, String panelKey, FlexPanelAp panel) {
        panel.setKey(panelKey);
        view.updateControlMetadata(parentContainerKey, Collections.singletonMap("items", Collections.singletonList(
                Collections.singletonMap("key", panelKey))));
    }

    /** 在面板中嵌入页面，参数原样作为自定义参数 */
    public void showOnBusHandInsForm(String formId, IFormView view, FlexPanelAp panel, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(panel.getKey());
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }
}
