/*
 * Builds the filing person detail page by embedding child forms into its panels. preOpenForm sets
 * the page title. beforeBindData releases the view's mutex lock, then shows the header form,
 * followed by the filing record, certificate card and foreign record forms, each in its own panel
 * and each given person ids read from the current data entity. Access to certificates is checked
 * both at bind time, where the card panel is hidden without the query permission, and whenever a
 * tab is chosen, through the listener added in registerListener.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;
import kd.sihc.soefam.common.constants.filingsperson.FilPersonConstants;
import kd.sihc.soefam.common.constants.filingspersonmg.FilPersonManageConstants;
import kd.sihc.soefam.common.utils.PermissionUtils;

/**
 * 备案人员管理详情：加载头部人员信息、备案记录、证照信息及国外记录
 */
public final class FilPersonManageInfoPlugin extends AbstractFormPlugin implements FilPersonConstants, FilPersonManageConstants, TabSelectListener {

    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The domain service sets the title from the open arguments before the form is built.
        PERSON_MG_DOMAIN_SERVICE.setInfoPageTitle(args);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //释放互斥锁
        MutexHelper.release(getView());
        //加载头页签
        initHead();
        //加载动态表单页签内容
        initTabContent();
    }

    /**
     * Each child form takes its ids from this page's data entity, so the three show calls do not
     * depend on one another. checkPermission runs last and may hide the card panel that
     * initCardInfo has just filled.
     */
    private void initTabContent() {
        //备案记录
        initFilingRecord();
        //证照信息卡片
        initCardInfo();
        //备案国外记录
        initFilForRec();
        //校验是否拥有权限打开tab
        checkPermission();
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The tab container key "tabap" must match the form layout; without this registration,
        // tabSelected would not receive tab switches.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    private void checkPermission() {
        // The permission is checked on the "soefam_certificate" entity with the permission item
        // given here; tabSelected uses the same pair.
        boolean hasPerm = PermissionUtils.checkPermission("soefam_certificate", "47150e89000000ac");
        if (!hasPerm) {
            getView().setVisible(Boolean.FALSE, "carpanel");
        } else {
            initCardInfo();
        }
    }

    /**
     * 监听tab被选中
     *
     * @param tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Choosing the certificate tab checks the permission again, showing an error and hiding
        // the panel when it is missing.
        if ("carpanel".equals(tabKey)) {
            boolean hasPerm = PermissionUtils.checkPermission("soefam_certificate", "47150e89000000ac");
            if (!hasPerm) {
                // The message is loaded through ResManager by key so that it can be localised; the
                // Chinese text is only the default.
                getView().showErrorNotification(ResManager.loadKDString("无“证照信息卡片（备案人员）”的“查询”权限，请联系管理员。", "FilPersonManageInfoPlugin_0", "sihc-soefam-formplugin"));
                getView().setVisible(Boolean.FALSE, "carpanel");
            } 
        } else if ("foreignpanel".equals(tabKey)) {
    		// The foreign record tab is checked against "soefam_filpermanage" instead; a missing
    		// permission only shows the notification and the panel stays visible.
    		boolean hasPerm = PermissionUtils.checkPermission("soefam_filpermanage", "47150e89000000ac");
    		if (!hasPerm) {
    			getView().showErrorNotification(ResManager.loadKDString("无“备案人员管理”的“查询”权限，请联系管理员。", "FilPersonManageInfoPlugin_1", "sihc-soefam-formplugin"));
    		} 
        }
    }

    /**
     * 将证照信息卡片动态表单加载到证照卡片tab里面
     */
    private void initCardInfo() {
        //证照信息卡片
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soefam_certinfodet");
        // InContainer together with the target key places the child form inside the named panel of
        // this page rather than in a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The global person id is wrapped in a one-element list here, while initFilingRecord
        // passes a plain long, because FilRecordEntriesPlugin parses the value through toString,
        // where a list such as [5] would fail.
        showParameter.setCustomParam("globalpersonid", Lists.newArrayList(getModel().getDataEntity().getLong("employee.globalperson.id")));
        showParameter.getOpenStyle().setTargetKey("carpanel");
        getView().showForm(showParameter);
    }

    /**
     * 备案记录实体
     * 根据全局人员id获取备案记录
     */
    private void initFilingRecord() {
        final FormShowParameter filRecEntriesForm = new FormShowParameter();
        filRecEntriesForm.setFormId("soefam_filrecentries");
        filRecEntriesForm.getOpenStyle().setShowType(ShowType.InContainer);
        filRecEntriesForm.getOpenStyle().setTargetKey("filingsrecordpanel");
        // Unlike initFilForRec, no zero-to-null mapping is done here; the value goes to the child
        // form as read.
        final long globalPersonId = getModel().getDataEntity().getLong("employee.globalperson.id");
        filRecEntriesForm.setCustomParam("globalpersonid", globalPersonId);
        getView().showForm(filRecEntriesForm);
    }

    /**
     * 备案国外记录
     */
    private void initFilForRec() {
        final FormShowParameter filRecForm = new FormShowParameter();
        filRecForm.setFormId("soefam_filpermanforrec");
        filRecForm.getOpenStyle().setShowType(ShowType.InContainer);
        filRecForm.getOpenStyle().setTargetKey("foreignrecordpanel");
        final long filPersonId = getModel().getDataEntity().getLong("id");
        final long globalPersonId = getModel().getDataEntity().getLong("globalperson.id");
        // 界面参数
        Map<String, Object> paramMap = new HashMap<>(8);
        // An id of 0 is sent as null, so the child form sees no value rather than 0; for example,
        // a global person id of 0 with record 42 gives {globalpersonid=null, id=42}.
        paramMap.put("globalpersonid", globalPersonId == 0 ? null : globalPersonId);
        paramMap.put("id", filPersonId == 0 ? null : filPersonId);
        filRecForm.setCustomParams(paramMap);
        getView().showForm(filRecForm);
    }

    /**
     * 头部人员信息
     */
    private void initHead() {
        final FormShowParameter headForm = new FormShowParameter();
        headForm.setFormId("soefam_filpermanbashead");
        headForm.getOpenStyle().setShowType(ShowType.InContainer);
        headForm.getOpenStyle().setTargetKey("headinfopanel");
        final long employeeId = getModel().getDataEntity().getLong("employee.id");
        // 界面参数
        headForm.setCustomParam("id", getModel().getDataEntity().getPkValue());
        headForm.setCustomParam("employee", employeeId);
        getView().showForm(headForm);
    }



}
