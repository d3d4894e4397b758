/*
 * Drives a reminder dialog for one or more certificates, whose kind is set by the
 * "parameteroptype" custom parameter. On opening it sets the caption, embeds the
 * soefam_selectperson form and preselects a message template. Template choices are limited to the
 * user's permitted organisations and the use scene of the reminder kind. The sihc_precheck
 * operation validates the template fields and is permission-checked per reminder kind. The ids of
 * the certificates that pass the check are kept in a page cache under "filperid", and a later
 * successful send reads them back. Sending re-queries those certificates by status, builds one
 * message per map key, and saves and sends the records inside a nested transaction.
 */
package kd.sihc.soefam.formplugin.web.remind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sihc.soebs.business.domain.message.ReminderMessageService;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.formservice.MsgTemplateFormService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.MsgTemplateQueryService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.common.constants.MsgTemplateConstants;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;
import kd.sihc.soefam.business.domain.messagerecord.MessageRecordDomainService;
import kd.sihc.soefam.business.formservice.MesReminderFormService;
import kd.sihc.soefam.business.formservice.SelectPersonFormService;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertOperateKeyConstants;
import kd.sihc.soefam.common.constants.certificate.MesReminderConstants;
import kd.sihc.soefam.common.enums.CertManageStatusEnum;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;
import kd.sihc.soefam.common.enums.MesReminderNameEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Acts as its own F7 listener so that the template lookup can be filtered; the constant interfaces
 * are implemented only to bring their keys into scope.
 */
public final class MesReminderPlugin extends SoeAbstractFormPlugin implements BeforeF7SelectListener, MesReminderConstants, MsgTemplateConstants, CertOperateKeyConstants {

    /**
     * Written to only when saving or sending messages throws in afterDoOperation.
     */
    private static final Log LOG = LogFactory.getLog(MesReminderPlugin.class);
    /**
     * 服务
     */
    private static final MesReminderFormService MES_REMINDER_FORM_SERVICE = ServiceFactory.getService(MesReminderFormService.class);
    private static final SelectPersonFormService SELECT_PERSON_FORM_SERVICE = ServiceFactory.getService(SelectPersonFormService.class);
    private static final CertificateQueryService CERTIFICATE_QUERY_SERVICE = ServiceFactory.getService(CertificateQueryService.class);
    private static final TempManageQueryService TEMP_MANAGE_QUERY_SERVICE = kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(TempManageQueryService.class);
    private static final MsgTemplateQueryService MSG_TEMPLATE_QUERY_SERVICE = kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(MsgTemplateQueryService.class);
    /**
     * Unlike the services above, this one is an instance field, so each plugin instance looks it
     * up again.
     */
    private final MessageRecordDomainService MSG_RECORD_DOMAIN_SERVICE = kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(MessageRecordDomainService.class);
    private Map<String, String> LABEL_VARIABLE_MAP = new NullableConcurrentHashMap(8);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        //注册标签预览的点击事件
        addClickListeners("previewlbl", "vectorap");
        BasedataEdit msgTem = getControl("msgtemplate");
        // Without this registration beforeF7Select would never run, and any template could be
        // picked.
        msgTem.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        String opType = formShowParameter.getCustomParam("parameteroptype");
        // The caption comes from the description of the MesReminderNameEnum entry for the op type.
        formShowParameter.setCaption(MesReminderNameEnum.valueByKey(opType).getDesc());
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        String opType = getView().getFormShowParameter().getCustomParam("parameteroptype");
        Object custom = getView().getFormShowParameter().getCustomParam("id");
        List<Long> certIds = new ArrayList<>(16);
        // The "id" parameter is either a list of certificate ids or a single value; a single value
        // is parsed from its text, so 123L or "123" both become [123].
        if (custom instanceof List) {
            certIds = (List<Long>) custom;
        } else {
            certIds.add(Long.valueOf(custom.toString()));
        }
        //唤起查询人员的界面
        FormShowParameter formShowParameter = MES_REMINDER_FORM_SERVICE.getFormShowParameter(getView(), opType, "soefam_selectperson", "selectperflex", null, certIds);
        getView().showForm(formShowParameter);
        //设置默认的消息模板
        setDefTemplate(opType);
    }


    /**
     * Only the msgtemplate field is filtered; other F7 fields pass through unchanged.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        String opType = getView().getFormShowParameter().getCustomParam("parameteroptype");
        if (HRStringUtils.equals("msgtemplate", fieldKey)) {
            List<Long> userOrgFilter = getUserOrgFilter();
            List<Long> templateIds = new ArrayList<>(16);
            // When the permission lookup gives null, templateIds stays empty and the filter below
            // is built on an empty id list.
            if (userOrgFilter != null) {
                QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("soebs_msgtemplate", userOrgFilter, true);
                // The use-scene id comes from the same op type mapping that setDefTemplate uses,
                // so the default template is one of the offered choices.
                Long useId = MesReminderFormService.STATUS_NUMBER_MAPPING.get(opType);
                DynamicObject[] result = MSG_TEMPLATE_QUERY_SERVICE.queryMsgTemplate(qFilter, useId);
                templateIds = Arrays.stream(result).map(res -> res.getLong("id")).collect(Collectors.toList());
            }
            QFilter qFilter = new QFilter("id", "in", templateIds);
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Checks run in this order: email length, other lengths, send channel, title, body. Each
        // failure shows a message and cancels the operation.
        if ("sihc_precheck".equals(operateKey)) {
            //邮件模板文本框数据校验
            RichTextEditor emailRichText = checkRichTextEditor();
            if (emailRichText == null) {
                args.setCancel(true);
                return;
            }
            //短信模板、系统模板、邮件主题数据长度校验
            if (checkTemplateLength()) {
                args.setCancel(true);
                return;
            }
            //校验通知方式
            Object valueObj = getModel().getDataEntity().get("sendchannel");
            if (valueObj == null) {
                getView().showTipNotification(ResManager.loadKDString("请按要求填写“通知方式”。", "MesReminderPlugin_1", "sihc-soefam-formplugin"));
                args.setCancel(true);
                return;
            }
            //必填校验
            // 标题是否必填
            if ("1".equals(getView().getModel().getValue("thememustinput"))) {
                String themeMustInputMsg = MsgTemplateFormService.getThemeMustInputMsg(getView());
                if (!HRStringUtils.isEmpty(themeMustInputMsg)) {
                    String messageStr = String.format(ResManager.loadKDString("请按要求填写“(%s)的标题”。","MesReminderPlugin_2", "sihc-soefam-formplugin") , themeMustInputMsg);
                    getView().showTipNotification(messageStr);
                    args.setCancel(true);
                }
            }
            // 正文是否必填
            String message = MsgTemplateFormService.getContentMustInputMsg(getView());
            if (HRStringUtils.isNotEmpty(message)) {
                String messageStr = String.format(ResManager.loadKDString("请按要求填写“(%s)的正文”。","MesReminderPlugin_7", "sihc-soefam-formplugin") , message);
                getView().showTipNotification(messageStr);
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Acts only after a successful "send", the key that preAfterDoOperation sets.
        if ("send".equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            // These are the ids that doRemoveFailRow left in the cache after the precheck.
            List<Long> certIds = getCertIdList();
            String opType = getView().getFormShowParameter().getCustomParam("parameteroptype");
            // The certificates are queried again with the status filters for the op type, so any
            // that changed state since the dialog opened drop out. If none remain, only an error
            // goes to the parent view and nothing is sent.
            DynamicObject[] certDynObj = getDynamicObjects(certIds, opType);
            if (certDynObj == null || certDynObj.length == 0) {
                if (getView().getParentView() != null) {
                    getView().getParentView().showErrorNotification(ResManager.loadKDString("操作失败，数据可能已被其他人处理。", "MesReminderPlugin_8", "sihc-soefam-formplugin"));
                }
                return;
            }
            // Each key of this map becomes one message. Both parameter maps below are keyed the
            // same way, and each value list gives that message's certificates.
            Map<Long, List<DynamicObject>> certMap = SELECT_PERSON_FORM_SERVICE.getPerInfoMap(certDynObj);
            Long employeeId = getLoginEmployeeId();
            // The login employee is added to the contact lookup so that the sender's business
            // email can fill "workemail".
            Map<Long, DynamicObject> perContact = getPerContactInfoMap(certDynObj, employeeId);
            //构造模板预览参数
            Map<Long, Map<String, Object>> customParamsMap = getCustomParamsMap(certMap, employeeId, perContact);
            Map<Long, List<Long>> bizIdsMap = getBizIdsMap(certMap, employeeId, perContact);
            // Contacts, per-key template parameters and per-key certificate ids are combined into
            // the messages, tied to entity soefam_certificate.
            List<MessageContentDO> messageContentDOList = MsgTemplateFormService.getSendMessageDoList(getView(), perContact, customParamsMap, "soefam_certificate", bizIdsMap, Boolean.FALSE);
            // The push scene is the same op type string that was read above.
            List<MsgRecordDTO> msgRecordDTOList = MSG_RECORD_DOMAIN_SERVICE.getMsgRecordDTOS(messageContentDOList, opType);
            // 发送消息
            boolean isSuccess = true;
            // Saving the records, sending, and updating the records with the send results share
            // one nested transaction. Any exception marks it for rollback so the saved records are
            // undone, and close runs in every case.
            TXHandle tx = TX.nested();
            try {
                MSG_RECORD_DOMAIN_SERVICE.saveMessageByMsgIds(msgRecordDTOList);
                List<MsgRecordDTO> msgRecordDTOs = ReminderMessageService.batchSendMessage(messageContentDOList);
                MSG_RECORD_DOMAIN_SERVICE.updateIntoStorage(msgRecordDTOs);
            } catch (Exception ex) {
                tx.markRollback();
                LOG.error("MesReminderPlugin.afterDoOperation ex ->", ex);
                isSuccess = false;
            } finally {
                tx.close();
            }
            // Either outcome is reported only when a parent view exists; the dialog itself shows
            // nothing.
            if (isSuccess && getView().getParentView() != null) {
                getView().getParentView().showSuccessNotification(ResManager.loadKDString("操作成功。", "MesReminderPlugin_9", "sihc-soefam-formplugin"));
            } else if(getView().getParentView() != null){
                getView().getParentView().showErrorNotification(ResManager.loadKDString("发送失败。", "MesReminderPlugin_10", "sihc-soefam-formplugin"));
            }
        }
    }

    /**
     * Picks the stock and manage status filters for the op type. For example, "recremain" keeps
     * certificates in stock IN or TOOUT with manage status TOLENTOUT. An unknown op type returns
     * null, which the caller treats like an empty result. Only id, filperson and concerttype are
     * loaded, which are the fields read later.
     */
    private DynamicObject[] getDynamicObjects(List<Long> certIds, String opType) {
        DynamicObject[] certDynObj = null;
        List<String> manStatus = new ArrayList<>(8);
        List<String> stockStatus = new ArrayList<>(8);
        if (INSTOREREMIN.equals(opType)) {
            stockStatus.add(CertStockStatusEnum.STATUS_NOTIN.getKey());
            certDynObj = CERTIFICATE_QUERY_SERVICE.queryCertificateById("id,filperson,concerttype", certIds, manStatus, stockStatus, null);
        } else if (RECREMAIN.equals(opType)) {
            stockStatus.add(CertStockStatusEnum.STATUS_IN.getKey());
            stockStatus.add(CertStockStatusEnum.STATUS_TOOUT.getKey());
            manStatus.add(CertManageStatusEnum.STATUS_TOLENTOUT.getKey());
            certDynObj = CERTIFICATE_QUERY_SERVICE.queryCertificateById("id,filperson,concerttype", certIds, manStatus, stockStatus, null);
        } else if (RETURNREMAIN.equals(opType)) {
            stockStatus.add(CertStockStatusEnum.STATUS_IN.getKey());
            stockStatus.add(CertStockStatusEnum.STATUS_TOOUT.getKey());
            manStatus.add(CertManageStatusEnum.STATUS_TORETURN.getKey());
            certDynObj = CERTIFICATE_QUERY_SERVICE.queryCertificateById("id,filperson,concerttype", certIds, manStatus, stockStatus, null);
        } else if (REPREMAIN.equals(opType)) {
            stockStatus.add(CertStockStatusEnum.STATUS_IN.getKey());
            stockStatus.add(CertStockStatusEnum.STATUS_TOOUT.getKey());
            // This is the only branch that passes "0" as the last argument, and it leaves the
            // manage status list empty.
            certDynObj = CERTIFICATE_QUERY_SERVICE.queryCertificateById("id,filperson,concerttype", certIds, manStatus, stockStatus, "0");
        } else if (OUTREMAIN.equals(opType)) {
            stockStatus.add(CertStockStatusEnum.STATUS_TOOUT.getKey());
            manStatus.add(CertManageStatusEnum.STATUS_SAVE.getKey());
            manStatus.add(CertManageStatusEnum.STATUS_TOLENTOUT.getKey());
            certDynObj = CERTIFICATE_QUERY_SERVICE.queryCertificateById("id,filperson,concerttype", certIds, manStatus, stockStatus, null);
        }
        return certDynObj;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Sets up the template preview after the data is bound.
        MsgTemplateFormService.setSlidePreviewForm(getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    public void onGetControl(OnGetControlArgs args) {
        args.getKey();
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // Maps the precheck to the permission item of the reminder kind on soefam_certificate, so
        // each kind is authorised separately. An unknown op type keeps the original operation key.
        String opType = getView().getFormShowParameter().getCustomParam("parameteroptype");
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            if (INSTOREREMIN.equals(opType)) {
                eventArgs.setOperationKey(INSTOREREMIN);
            } else if (RECREMAIN.equals(opType)) {
                eventArgs.setOperationKey(RECREMAIN);
            } else if (RETURNREMAIN.equals(opType)) {
                eventArgs.setOperationKey(RETURNREMAIN);
            } else if (REPREMAIN.equals(opType)) {
                eventArgs.setOperationKey(REPREMAIN);
            } else if (OUTREMAIN.equals(opType)) {
                eventArgs.setOperationKey(OUTREMAIN);
            }
            eventArgs.setEntityNumber("soefam_certificate");
            List<Long> certificateIdList = getCertIdList();
            // The certificate ids are passed for the check only when the cache holds a non-empty
            // list; otherwise no ids are set.
            if (certificateIdList != null && certificateIdList.size() > 0) {
                eventArgs.setIds(certificateIdList.toArray());
            }
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Renames the operation key to "send", the key afterDoOperation waits for, and turns off
        // showing the reasons for partial failure.
        preAfterDoOperationEventArgs.setOperationKey("send");
        preAfterDoOperationEventArgs.setShowPartFailReason(false);
    }

    @Override
    public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.doRemoveFailRow(operationResult, afterDoOperationEventArgs);
        // After the precheck, the cached ids are replaced by the successful primary keys only. A
        // null key becomes 0L, so ["101", 102L] gives [101, 102].
        if ("sihc_precheck".equals(afterDoOperationEventArgs.getOperateKey())) {
            List<Long> certIds = operationResult.getSuccessPkIds().stream().map(id -> id != null ? Long.parseLong(id.toString()) : 0L)
                    .collect(Collectors.toList());
            setCertIdList(certIds);
        }
    }

    /**
     * 设置默认的消息模板
     */
    private void setDefTemplate(String opType) {
        // Leaves msgtemplate untouched when the permission lookup gives null. Otherwise it takes
        // the first match, or 0L when there is none.
        List<Long> userOrgFilter = getUserOrgFilter();
        if (userOrgFilter != null) {
            QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("soebs_msgtemplate", userOrgFilter, true);
            Long useId = MesReminderFormService.STATUS_NUMBER_MAPPING.get(opType);
            DynamicObject[] result = MSG_TEMPLATE_QUERY_SERVICE.queryMsgTemplate(qFilter, useId);
            Long tempId = result.length > 0 ? result[0].getLong("id") : 0L;
            getView().getModel().setValue("msgtemplate", tempId);
        }
    }

    private List<Long> getUserOrgFilter() {
        // Returns null, not an empty list, when the permission service gives no result; both
        // callers test for null.
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
        if (!Objects.isNull(result)) {
            return result.getHasPermOrgs();
        }
        return null;
    }

    /**
     * 邮件模板文本框验证
     */
    private RichTextEditor checkRichTextEditor() {
        // Empty text skips the check. Text longer than 10000 characters shows an error and returns
        // null, which tells the caller to cancel.
        RichTextEditor emailRichText = getView().getControl("emailtemplate");
        if (ObjectUtils.isNotEmpty(emailRichText.getText())) {
            int len = emailRichText.getText().length();
            if (len > 10000) {
                getView().showErrorNotification(ResManager.loadKDString("邮件模板内容不能超过10000个字符。", "MesReminderPlugin_0", "sihc-soefam-formplugin"));
                return null;
            }
        }
        return emailRichText;
    }

    /**
     * 短信模板、系统模板、邮件主题数据长度校验
     */
    private boolean checkTemplateLength() {
        // Only the first limit exceeded is reported, in this order: theme 30, SMS 450, system 2000
        // characters. A 31-character theme returns true at once, and true means invalid.
        Object emlTheme = getView().getModel().getDataEntity().get("emailtheme");
        Object smsTemplate = getView().getModel().getDataEntity().get("smstemplate");
        Object sysTemplate = getView().getModel().getDataEntity().get("systemplate");
        if (emlTheme != null && emlTheme.toString().length() > 30) {
            getView().showErrorNotification(ResManager.loadKDString("邮件主题不能超过30个字符。", "MesReminderPlugin_4", "sihc-soefam-formplugin"));
            return true;
        } else if (smsTemplate != null && smsTemplate.toString().length() > 450) {
            getView().showErrorNotification(ResManager.loadKDString("短信模板内容限制在450个字符内。", "MesReminderPlugin_5", "sihc-soefam-formplugin"));
            return true;
        } else if (sysTemplate != null && sysTemplate.toString().length() > 2000) {
            getView().showErrorNotification(ResManager.loadKDString("系统模板内容不能超过2000个字符。", "MesReminderPlugin_6", "sihc-soefam-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 构造模板预览替换变量
     *
     * @param employeeId 当前登录人id
     * @param perContact 人员联系信息
     */
    Map<Long, Map<String, Object>> getCustomParamsMap(Map<Long, List<DynamicObject>> certMap, Long employeeId, Map<Long, DynamicObject> perContact) {
        // Builds one parameter map per certMap key. The person name is read from the first
        // certificate of that key's list.
        Map<Long, Map<String, Object>> customParamsMap = new HashMap<>(certMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : certMap.entrySet()) {
            List<DynamicObject> certDynObjInfo = entry.getValue();
            Object perName = entry.getValue().get(0).get("filperson.employee.name");
            Map<String, Object> customParams = getPreviewNeedMap(employeeId, perContact, perName, certDynObjInfo);
            customParamsMap.put(entry.getKey(), customParams);
        }
        return customParamsMap;
    }

    Map<Long, List<Long>> getBizIdsMap(Map<Long, List<DynamicObject>> certMap, Long employeeId, Map<Long, DynamicObject> perContact) {
        // Gives each key its certificate ids in list order, for example 5 -> [101, 102].
        Map<Long, List<Long>> bizIdsMap = new HashMap<>(certMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : certMap.entrySet()) {
            List<DynamicObject> certDynObjInfo = entry.getValue();
            List<Long> certIds = certDynObjInfo.stream().map(certDyn -> certDyn.getLong("id")).collect(Collectors.toList());
            bizIdsMap.put(entry.getKey(), certIds);
        }
        return bizIdsMap;
    }

    private Map<String, Object> getPreviewNeedMap(Long employeeId, Map<Long, DynamicObject> perContact, Object perName,
                                                  List<DynamicObject> certDynObjInfo) {
        // Joins the certificate type names with '、' between them, but not after the last. Names A,
        // B, C give "A、B、C", and a missing name leaves an empty slot, as in "A、、C".
        StringBuilder certName = new StringBuilder();
        int num = 0;
        for (DynamicObject dynObj : certDynObjInfo) {
            certName.append(dynObj.get("concerttype.name") != null ? dynObj.get("concerttype.name").toString() : ""); //证件名字
            if (num < certDynObjInfo.size() - 1) {
                certName.append('、');
            }
            num++;
        }
        // The sender name comes from the current user's record. The sender email is the login
        // employee's busemail, or null when that employee has no contact entry.
        Object sendPerName = UserServiceHelper.getUserInfoByID(UserServiceHelper.getCurrentUserId()).get("name"); //登录人姓名
        Object sendPerEmail = perContact.get(employeeId) != null ? perContact.get(employeeId).get("busemail") : null;
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("replaceVar", "1");
        // The email theme is taken from the form as it stands at send time.
        customParams.put("emailtheme", this.getModel().getDataEntity().getString("emailtheme"));
        customParams.put("pername", perName);
        customParams.put("certname", certName);
        customParams.put("sendpername", sendPerName);
        customParams.put("workemail", sendPerEmail);
        return customParams;
    }

    /**
     * Maps each template variable's fieldname to its name for the use scene. A repeated fieldname
     * keeps the last name read.
     */
    private Map<String, String> constructLabelVariablesMap(Long useSceneId) {
        DynamicObject[] tempVariables = TEMP_MANAGE_QUERY_SERVICE.getTempVariables(useSceneId);
        Map<String, String> map = new HashMap<>(tempVariables.length);
        for (DynamicObject tempVariable : tempVariables) {
            map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
        }
        return map;
    }

    /**
     * 从页面缓存中取证件id列表
     */
    private List<Long> getCertIdList() {
        //在缓存中获取数据
        IFormView view = getView().getView(getView().getPageId() + RequestContext.get().getCurrUserId());
        String certIdListStr = view.getPageCache().get(PAGE_CACHE_FIL_PER_ID);
        // Null means nothing was cached yet; callers check for null before using the list.
        if (certIdListStr == null) {
            return null;
        }
        // The cache holds the list as a JSON string of Long values.
        return SerializationUtils.fromJsonStringToList(certIdListStr, Long.class);
    }

    /**
     * 将证件id列表写入页面缓存
     */
    private void setCertIdList(List<Long> certIds) {
        //写入缓存
        IFormView view = getView().getView(getView().getPageId() + RequestContext.get().getCurrUserId());
        // Overwrites any earlier list completely rather than merging with it.
        view.getPageCache().put(PAGE_CACHE_FIL_PER_ID, SerializationUtils.toJsonString(certIds));
    }

    /**
     * 获取人员的联系信息
     */
    private Map<Long, DynamicObject> getPerContactInfoMap(DynamicObject[] certDynObj, Long employeeId) {
        // A person id of 0 becomes null, so the list keeps one entry per certificate. The login
        // employee is appended only when known.
        List<Long> perIdList = Arrays.stream(certDynObj).map(certDyn -> certDyn.getLong("filperson.employee.id") != 0L ? certDyn.getLong("filperson.employee.id") : null).collect(Collectors.toList());
        if (employeeId != null) {
            perIdList.add(employeeId);
        }
        return IEmployeeWrapperService.getInstance().queryEmployeePerContactById(perIdList, null);
    }

    public Long getLoginEmployeeId() {
        DynamicObject employeeObj = IEmployeeWrapperService.getInstance().queryEmployeeByUser(null);
        // Returns the id of the employee found for the user lookup, or null when none is found.
        return employeeObj != null ? employeeObj.getLong("id") : null;
    }
}
