// Stand-in for the base-service library's message template form service (kd.sihc.soebs.business.formservice): fills a message form from its template, checks it and builds the messages.
package kd.sihc.soebs.business.formservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.MsgTemplateConstants;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;

public final class MsgTemplateFormService implements MsgTemplateConstants {

    private static final HRBaseServiceHelper CHANNEL_HELPER = new HRBaseServiceHelper("soebs_msgchannel");
    /** The body field of each channel (by channel number). */
    private static final Map<String, String> CONTENT_FIELDS = Map.of("email", "emailtemplate", "sms", "smstemplate", "system", "systemplate");

    private MsgTemplateFormService() {
    }

    /** Copies the chosen template's channels, title and texts into the form (empties them when no template is found). */
    public static void setTemplateValue(IFormView view) {
        DynamicObject template = (DynamicObject) view.getModel().getValue("msgtemplate");
        for (String field : TEMPLATE_FIELDS) {
            view.getModel().setValue(field, template == null ? null : template.get(field));
        }
    }

    /** The names of the chosen channels whose title is empty (only mail has one), joined by "、". */
    public static String getThemeMustInputMsg(IFormView view) {
        return channels(view).stream().filter(c -> "email".equals(c.getString("number")) && isEmpty(view.getModel(), "emailtheme"))
                .map(c -> c.getString("name")).collect(Collectors.joining("、"));
    }

    /** The names of the chosen channels whose body is empty, joined by "、". */
    public static String getContentMustInputMsg(IFormView view) {
        return channels(view).stream().filter(c -> isEmpty(view.getModel(), CONTENT_FIELDS.get(c.getString("number"))))
                .map(c -> c.getString("name")).collect(Collectors.joining("、"));
    }

    /**
     * One message per receiver (the keys of customParamsMap): the form's title and texts on its channels, with
     * ${name} variables replaced from the receiver's parameters when "replaceVar" is "1". A preview carries no contact.
     */
    public static List<MessageContentDO> getSendMessageDoList(IFormView view, Map<Long, DynamicObject> perContact,
            Map<Long, Map<String, Object>> customParamsMap, String bizEntityNumber, Map<Long, List<Long>> bizIdsMap, Boolean preview) {
        List<DynamicObject> channels = channels(view);
        List<MessageContentDO> messages = new ArrayList<>(customParamsMap.size());
        for (Map.Entry<Long, Map<String, Object>> entry : customParamsMap.entrySet()) {
            Map<String, Object> params = entry.getValue();
            MessageContentDO message = new MessageContentDO();
            message.setMsgId(ID.genLongId());
            message.setReceiverId(entry.getKey());
            message.setReceiverName(String.valueOf(params.get("pername")));
            message.setContact(Boolean.TRUE.equals(preview) ? null : perContact.get(entry.getKey()));
            message.setChannels(channels);
            message.setTitle(replace((String) view.getModel().getValue("emailtheme"), params));
            channels.forEach(c -> message.getContents().put(c.getString("number"),
                    replace((String) view.getModel().getValue(CONTENT_FIELDS.get(c.getString("number"))), params)));
            message.setBizEntityNumber(bizEntityNumber);
            message.setBizIds(bizIdsMap.get(entry.getKey()));
            messages.add(message);
        }
        return messages;
    }

    /** Registers the template preview as the form's slide form. */
    public static void setSlidePreviewForm(IFormView view) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("formId", "soebs_msgtemplatepreview");
        view.getService(IClientViewProxy.class).addAction("setSlideBillFormId", map);
    }

    /** The rows of the channels chosen in "sendchannel" (channel numbers, comma-separated). */
    private static List<DynamicObject> channels(IFormView view) {
        String numbers = (String) view.getModel().getValue("sendchannel");
        if (HRStringUtils.isEmpty(numbers)) {
            return new ArrayList<>();
        }
        return Arrays.asList(CHANNEL_HELPER.query("id,number,name", new QFilter("number", "in", Arrays.asList(numbers.split(","))).toArray()));
    }

    private static boolean isEmpty(IDataModel model, String field) {
        Object value = model.getValue(field);
        return value == null || value.toString().trim().isEmpty();
    }

    private static String replace(String text, Map<String, Object> params) {
        if (text == null || !"1".equals(params.get("replaceVar"))) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, Object> param : params.entrySet()) {
            result = result.replace("${" + param.getKey() + "}", param.getValue() == null ? "" : param.getValue().toString());
        }
        return result;
    }
}
