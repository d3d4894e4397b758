/*
 * Keeps a JSON map of pending foreign affairs record sequence numbers in the parent layout view's
 * JSON_STR field. Each record view reads the map through getJsonStr and removes its own key with
 * remove.
 */
package kd.sihc.soefam.business.domain.certificate;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.sihc.soefam.common.constants.certificate.CertificateFRecConstants;

/**
 * 外事记录领域服务：布局页面在jsonstr中记下各外事记录的序号，每条记录加载时将自己的序号移除
 */
public class CertificateForRegDomainService implements CertificateFRecConstants {

    /** 清空之前缓存在内存中的内容：从布局页面的序号中移除本记录的序号 */
    public void remove(IFormView view, String later) {
        IFormView layout = view.getParentView();
        String jsonStr = getJsonStr(view);
        if (layout == null || jsonStr == null || jsonStr.isEmpty()) {
            return;
        }
        Map<String, Object> laters = JSON.parseObject(jsonStr);
        // For example, {"1":…,"2":…} with later "1" is written back as {"2":…}; a key that is not
        // present leaves the map unchanged.
        laters.remove(later);
        layout.getModel().setValue(JSON_STR, new JSONObject(laters).toJSONString());
    }

    /** 布局页面中尚未加载完成的外事记录序号 */
    public String getJsonStr(IFormView view) {
        IFormView layout = view.getParentView();
        Object jsonStr = layout == null ? null : layout.getModel().getValue(JSON_STR);
        return jsonStr == null ? null : jsonStr.toString();
    }
}
