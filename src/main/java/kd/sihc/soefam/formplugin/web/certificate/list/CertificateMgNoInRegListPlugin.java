/*
 * List plugin for certificates that are not yet stored. After a successful instoreremin operation
 * it opens a reminder form for the affected rows and refreshes the list when that form closes. It
 * also opens a monitor form from the newcert link, limits certificate-type filters to enabled
 * types, and tidies the concerttype column in exports. The reminder flow runs afterDoOperation,
 * then doOperationHelper, then the reminder form with CALLBACK_REFRESH, then closedCallBack, then
 * refresh.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;
import kd.sihc.soefam.business.formservice.MesReminderFormService;

/**
 * soefam_certificate 证照信息管理-申请&归档&使用&借出 list 页面
 */
public final class CertificateMgNoInRegListPlugin extends AbstractListPlugin
    implements HRExportPlugin {
    private static final Log LOG = LogFactory.getLog(CertificateMgNoInRegListPlugin.class);

    private static final MesReminderFormService MESREMINDERFORMSERVICE = new MesReminderFormService();

    private static final FaApplyDomainService FA_APPLY_DOMAIN_SERVICE = new FaApplyDomainService();

    List<Long> newCertIds = new ArrayList<Long>(10);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Operations that return no result, or that fail, open nothing.
        if (operationResult == null) {
            return;
        }
        if (operationResult.isSuccess()) {
            doOperationHelper(args);
        }
    }

    private void doOperationHelper(AfterDoOperationEventArgs args) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Successful primary keys are cast to Long, so they must be Long values or the cast
        // throws.
        List<Long> idList = args.getOperationResult().getSuccessPkIds().stream().map(value -> (Long) value).collect(Collectors.toList());
        if ("instoreremin".equals(operateKey)) {
            // The CALLBACK_REFRESH close callback routes the reminder form's closing back to
            // closedCallBack, which refreshes the list.
            FormShowParameter mesRemFormShowPara = MESREMINDERFORMSERVICE
                .getMesRemFormShowPara(new CloseCallBack(this, "CALLBACK_REFRESH"), "instoreremin",idList);
            getView().showForm(mesRemFormShowPara);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // In this class the action id comes only from the reminder form opened in
        // doOperationHelper.
        if ("CALLBACK_REFRESH".equals(actionId)) {
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("newcert".equals(fieldName)) {
            // Cancelling stops the default link handling, so only the monitor form opens.
            args.setCancel(true);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soefam_newcertmonitor");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            //将选中的行数据提前穿过去
            ListView view = (ListView) this.getView();
            // The current row's primary key is passed as the "id" parameter for the modal monitor
            // form.
            ListSelectedRow currentSelectedRowInfo = view.getCurrentSelectedRowInfo();
            formShowParameter.setCustomParam("id",currentSelectedRowInfo.getPrimaryKeyValue());
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // The values offered in the certificate-type column filter are limited to enabled types.
        // filterContainerBeforeF7Select applies the same rule to the filter panel's picker.
        if ("concerttype.name".equals(args.getFieldName())) {
            args.getQFilters().add(new QFilter("enable", "=", "1"));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        HRExportPlugin.super.beforeWriteData(args);
        Date date = new Date();
        LOG.info("CertificateMgNoInRegListPlugin.beforeWriteData start : ",date.getTime());
        List<KeyValue> fieldCaptions = args.getFieldCaptions();
        if ( fieldCaptions == null){
            return;
        }
        // Finds the export column whose key is concerttype. If no column matches, the index ends
        // equal to the size and the method returns without touching any row.
        int index = 0;
        for (; index < fieldCaptions.size(); index++) {
            if (HRStringUtils.equals(fieldCaptions.get(index).key,"concerttype")){
                break;
            }
        }
        // concerttype column not exported: nothing to clean up
        if (index >= fieldCaptions.size()) {
            return;
        }
        List<List<Object>> listDataRows = args.getListDataRows();
        for (List<Object> listDataRow : listDataRows) {
            String value = String.valueOf(listDataRow.get(index));
            // A trailing space followed by 0 or 1 is cut off, so "ABC 1" becomes "ABC". The length
            // check leaves a cell that is only " 0" or " 1" unchanged.
            if ((value.endsWith(" 0") || value.endsWith(" 1") ) && value.length() > 2){
                value = value.substring(0,value.length() - 2);
                listDataRow.set(index,value);
            }
            // Every occurrence of the new-certificate-application text is also removed from the
            // trimmed cell.
            if (value.contains("新办证照申请")){
                listDataRow.set(index,value.replaceAll("新办证照申请",""));
            }
        }
        LOG.info("CertificateMgNoInRegListPlugin.beforeWriteData end : ",new Date().getTime() - date.getTime());
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if ("concerttype.id".equals(fieldName)) {
            args.getQfilters().add(new QFilter("enable", "=", "1"));
        }
    }
}
