/*
 * Shows every certificate-info record for one certificate as rows of the entry grid "entryentity".
 * The certificate id comes from the "map" custom parameter, and "checkboxfield" narrows the rows
 * to effective records. Clicking "edit" first runs the "sihc_precheck" check, which tests "edit"
 * permission on "soefam_certificate" for that certificate. A successful "donothing_edit" then puts
 * the selected row's fid and this page id into the app cache "cache_soefam_editinfo" and asks the
 * client to show the slide form "soefam_certificateser". When a "savecertinfo" callback returns
 * data, the page refreshes.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;

/**
 * @Description : 证照信息维度服务实体编辑页面
 */
public final class CertificateDetPlugin extends SoeAbstractFormPlugin implements CertificateConstants {

    /**
     * Looked up once when the class loads and shared by every instance of this plugin.
     */
    private static final CertificateQueryService CERTIFICATE_QUERY_SERVICE = ServiceFactory.getService(CertificateQueryService.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String appId = formShowParameter.getAppId();
        // Under the "hstc" app the page is read-only, so both the edit button and the filter
        // checkbox are hidden.
        if("hstc".equals(appId)){
            // hstc应用下不显示编辑按钮和勾选框
            this.getView().setVisible(Boolean.FALSE, "edit");
            this.getView().setVisible(Boolean.FALSE, "checkboxfield");
        }
        // The first bind always loads every record, with no filter, whatever the checkbox holds.
        DynamicObject[] dynamicObjects = queryCertInfos();
        List<DynamicObject> dynamicObjectList =Arrays.asList(dynamicObjects);
        initEntity(dynamicObjectList);
    }

    private void initEntity(List<DynamicObject> dynamicObjects){
        // Existing rows are cleared first, so a repeat call from the checkbox filter replaces the
        // grid instead of appending to it.
        this.getView().getModel().deleteEntryData("entryentity");
        // An empty list leaves the grid with no rows.
        if(!ObjectUtils.isEmpty(dynamicObjects)){
            // All rows are created in one batch and then filled by index, so row num matches
            // position num in the list.
            this.getView().getModel().batchCreateNewEntryRow("entryentity",dynamicObjects.size());
            int num=0;
            for (DynamicObject dynamicObject:dynamicObjects){
                long fid= dynamicObject.getLong("id");
                this.getView().getModel().setValue("fid",fid,num);
                this.getView().getModel().setValue("certnumber",dynamicObject.getString("certnumber"),num);
                this.getView().getModel().setValue("signorg",dynamicObject.getString("signorg"),num);
                this.getView().getModel().setValue("signdate",dynamicObject.getDate("signdate"),num);
                this.getView().getModel().setValue("pervaldate",dynamicObject.getDate("pervaldate"),num);
                this.getView().getModel().setValue("remarks",dynamicObject.getString("remarks"),num);
                this.getView().getModel().setValue("effectivestatus",dynamicObject.getString("effectivestatus"),num);
                // Stores the certificate type id, or null when the linked certificate has no type.
                // The linked "certificate" reference itself is expected to be present.
                this.getView().getModel().setValue("concerttype",dynamicObject.getDynamicObject("certificate").getDynamicObject("concerttype")==null?null:dynamicObject.getDynamicObject("certificate").getDynamicObject("concerttype").get("id"),num);
                num++;
            }
        }
    }

    private  DynamicObject[] queryCertInfos(){
        // The form must be opened with a "map" parameter. Its "certId" may be null, because the
        // parent passes null when its record id is 0.
        Map<String, Long>  map = this.getView().getFormShowParameter().getCustomParam("map");
        Long certId = map.get("certId");
        return CERTIFICATE_QUERY_SERVICE.queryAllCertInfoByCertificateId(certId);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("edit");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        IFormView view = this.getView();
        // Only the "savecertinfo" child reports back here. Null return data means that child
        // closed without saving, so nothing is refreshed.
        if ("savecertinfo".equals(actionId)) {
            // 接收返回参数
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData != null) {
                // 重新刷新页面
                view.invokeOperation("refresh");
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 动画父页面id值
        setSlidePreviewForm(getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed or absent operation result does nothing.
        if (operationResult != null && operationResult.isSuccess()) {
            if ("donothing_edit".equals(operateKey)) {
                // Read without a row index, so the fid comes from the grid row the user is on.
                Long fid =(Long) this.getView().getModel().getValue("fid");
                DynamicObject dynamicObject = CERTIFICATE_QUERY_SERVICE.queryCertInfoByFid(fid);
                // The record may have been deleted after the grid loaded. The user is told to
                // refresh and no slide form opens.
                if (ObjectUtils.isEmpty(dynamicObject)){
                    this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "CertificateDetPlugin_0", "sihc-soefam-formplugin"));
                    return;
                }
                String pageId = this.getView().getPageId();
                // The fid and page id are handed to the slide form through a shared app cache.
                // Each new edit overwrites the earlier values under the same keys.
                IAppCache iAppCache= AppCache.get("cache_soefam_editinfo");
                iAppCache.put("fid",fid);
                iAppCache.put("pageId",pageId);
                showSlidePreviewForm(getView());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // 被修改属性名称
        String name = args.getProperty().getName();
        // 聚合变化数据，数组
        ChangeData changeData = args.getChangeSet()[0];
        // 新值
        Object newValue = changeData.getNewValue();
        // The list is re-queried on every toggle. For example, three records with statuses "1",
        // "0", "1" give two rows when checked and three when unchecked.
        if (StringUtils.equals("checkboxfield", name)) {
            Boolean checkedValue =(Boolean) newValue;
            DynamicObject[] dynamicObjects = queryCertInfos();
            List<DynamicObject> dynamicObjectList =Arrays.asList(dynamicObjects);
            if(checkedValue){
                dynamicObjectList = dynamicObjectList.stream().filter(dynamicObject -> dynamicObject != null && "1".equals(dynamicObject.get("effectivestatus")))
                        .collect(Collectors.toList());
            }
            initEntity(dynamicObjectList);
        }
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        //跳转到编辑页面需要进行编辑权限控制
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            //设置权限控制参数
            eventArgs.setOperationKey("edit");
            // 要判断的单据的元数据ID
            eventArgs.setEntityNumber("soefam_certificate");
            // 权限点需要单据ID
            Map<String, Object> map = this.getView().getFormShowParameter().getCustomParam("map");
            Long certId = (Long) map.get("certId");
            // 单据ID
            List<Long> certificateIdList = new ArrayList<>(1);
            // With no certId, an empty id array is passed to the permission check.
            if (certId != null) {
                certificateIdList.add(certId);
            }
            eventArgs.setIds(certificateIdList.toArray());
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Forces the operation key that afterDoOperation watches for.
        preAfterDoOperationEventArgs.setOperationKey("donothing_edit");
    }

    /**
     * "dc" "top" and "offset" 0 are sent as the slide form's placement settings.
     */
    public static void setSlidePreviewForm(IFormView iFormView) {
        IClientViewProxy proxy = iFormView.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(3);
        map.put("dc", "top");
        map.put("formId", "soefam_certificateser");
        map.put("offset", 0);
        proxy.addAction("setSlideBillFormId", map);
    }

    /**
     * "show" is sent as the string "false", not as a boolean.
     */
    public static void showSlidePreviewForm(IFormView iFormView) {
        IClientViewProxy proxy = iFormView.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(2);
        map.put("formId", "soefam_certificateser");
        map.put("show", "false");
        proxy.addAction("showSlideBill", map);
    }


}
