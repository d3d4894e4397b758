/*
 * Builds an activity view for one application bill, whose id arrives as a custom parameter.
 * Lent-out registrations of the bill's certificates go into card entry entryentity1 and return
 * registrations into entryentity2, one row per registration. Rows are grouped in the bill's sorted
 * credential-type order. Each row shows a state label and, for finished or ended registrations,
 * who changed it and when. Clicks on the up and down icons of region 1 or 2 expand or collapse
 * that region's details.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.queryservice.ConCertTypeQueryService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.enums.CertManageStatusEnum;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;

public final class HandleInsightPlugin extends AbstractFormPlugin {

	private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE=ServiceFactory.getService(FaApplyQueryService.class);
	public static final CertificateQueryService CERTIFICATE_QUERY_SERVICE =ServiceFactory.getService(CertificateQueryService.class);

	private static final Log LOGGER = LogFactory.getLog(HandleInsightPlugin.class);



	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);

		addClickListeners("certdown1", "certup1", "certdown2", "certup2");
	}

	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);

		Long id = getView().getFormShowParameter().getCustomParam("id");

		//获取申请单
		DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillById(id);

		//获取申请单关联的证件类别
		DynamicObjectCollection conCertTypes = faBill.getDynamicObjectCollection("concerttype");
		// The bill's credential types are read from its concerttype collection through each
		// entry's fbasedataid.id.
		List<Long> conCertTypeIds = conCertTypes.stream().map(conCertType->conCertType.getLong("fbasedataid.id")).collect(Collectors.toList());

		//获取排序后的证件类别
		DynamicObject[] sortedConCertTypes  = ConCertTypeQueryService.getSortedConCertTypesByIds(conCertTypeIds);

		//获取申请单关联的证件借出登记
		DynamicObject[] certLentOutRegs = CERTIFICATE_QUERY_SERVICE.queryLentOutRegByFaId(id);

		//状态为申请的数据，仅当证件管理状态在以下范围内时才显示
		List<String> manageStatusList = new ArrayList<>(10);
		manageStatusList.add(CertStockStatusEnum.STATUS_IN.getKey());
		manageStatusList.add(CertManageStatusEnum.STATUS_TOLENTOUT.getKey());
		manageStatusList.add(CertManageStatusEnum.STATUS_TORETURN.getKey());
		//过滤状态为申请的数据
		List<DynamicObject> certLentOutRegList = Arrays.stream(certLentOutRegs).filter(certLentOutReg->!"0".equals(certLentOutReg.getString("registerstate"))||manageStatusList.contains(certLentOutReg.getString("certificate.managestatus"))).collect(Collectors.toList());
		//如果没有证件借出动态，整个面板不显示
		if (certLentOutRegList.size()==0){
			getView().setVisible(false,"certflex1");
		}

		//按证件类别顺序，为每条证件借出动态创建分录行
		for (DynamicObject conCertType : sortedConCertTypes) {
			long conCertTypeId = conCertType.getLong("id");
			for (DynamicObject certLentOutReg : certLentOutRegList) {
				long certConCertTypeId = certLentOutReg.getLong("certificate.concerttype.id");
				//根据证件类别过滤数据
				if (conCertTypeId!=certConCertTypeId){
					continue;
				}
				String registerState = certLentOutReg.getString("registerstate");
				//申请
				if ("0".equals(registerState)){
					int index = getModel().createNewEntryRow("entryentity1");
					String certName = certLentOutReg.getString("certificate.concerttype.name");

					getModel().setValue("certname1",certName,index);

					statusLabVisible1(registerState, index);
				}
				//已完成
				else if("1".equals(registerState)){
					int index = getModel().createNewEntryRow("entryentity1");
					String certName = certLentOutReg.getString("certificate.concerttype.name");
					String modifierName = certLentOutReg.getString("modifier.name");
					Date modifyTime = certLentOutReg.getDate("modifytime");
					String modifyTimeStr = DateUtils.formatDate(modifyTime, "yyyy-MM-dd HH:mm");

					getModel().setValue("certname1",certName,index);

					// The localised message receives the modifier name and the modify time,
					// formatted as yyyy-MM-dd HH:mm, as its two placeholders.
					getModel().setValue("certinfo1",ResManager.loadKDString("%1$s于%2$s登记借出。","HandleInsightPlugin_0", "sihc-soefam-formplugin", modifierName, modifyTimeStr),index);

					statusLabVisible1(registerState, index);
				}
				//已终止
				else if ("2".equals(registerState)){
					int index = getModel().createNewEntryRow("entryentity1");
					String certName = certLentOutReg.getString("certificate.concerttype.name");
					String modifierName = certLentOutReg.getString("modifier.name");
					Date modifyTime = certLentOutReg.getDate("modifytime");
					String modifyTimeStr = DateUtils.formatDate(modifyTime, "yyyy-MM-dd HH:mm");

					getModel().setValue("certname1",certName,index);

					getModel().setValue("certinfo1",ResManager.loadKDString("%1$s于%2$s终止借出。","HandleInsightPlugin_2", "sihc-soefam-formplugin", modifierName, modifyTimeStr),index);

					statusLabVisible1(registerState, index);
				}
			}
		}
		//获取证件归还登记
		DynamicObject[] certReturnRegs = CERTIFICATE_QUERY_SERVICE.queryReturnRegByFaId(id);

		//过滤已终止的数据
		List<DynamicObject> certReturnRegList = Arrays.stream(certReturnRegs).filter(certReturnReg->!certReturnReg.getString("registerstate").equals("2")).filter(certReturnReg->!"0".equals(certReturnReg.getString("registerstate"))||manageStatusList.contains(certReturnReg.getString("certificate.managestatus"))).collect(Collectors.toList());
		LOGGER.info("HandleInsightPlugin.beforeBindData.certReturnRegList:{}",certReturnRegList);
		//如果没有证件归还动态，整个面板不显示
		if (certReturnRegList.size()==0){
			getView().setVisible(false,"certflex2");
		}

		for (DynamicObject conCertType : sortedConCertTypes) {
			long conCertTypeId = conCertType.getLong("id");
			for (DynamicObject certReturnReg : certReturnRegList) {
				LOGGER.info("HandleInsightPlugin.beforeBindData.certReturnReg:{}",certReturnReg);
				long certConCertTypeId = certReturnReg.getLong("certificate.concerttype.id");
				if (conCertTypeId!=certConCertTypeId){
					continue;
				}
				String registerState = certReturnReg.getString("registerstate");
				//申请
				if ("0".equals(registerState)){
					int index = getModel().createNewEntryRow("entryentity2");
					String certName = certReturnReg.getString("certificate.concerttype.name");

					getModel().setValue("certname2",certName,index);

					statusLabVisible2(registerState, index);
				}
				//完成
				else if("1".equals(registerState)){
					int index = getModel().createNewEntryRow("entryentity2");
					String certName = certReturnReg.getString("certificate.concerttype.name");
					String modifierName = certReturnReg.getString("modifier.name");
					Date modifyTime = certReturnReg.getDate("modifytime");
					String modifyTimeStr = DateUtils.formatDate(modifyTime, "yyyy-MM-dd HH:mm");

					getModel().setValue("certname2",certName,index);

					getModel().setValue("certinfo2",ResManager.loadKDString("%1$s于%2$s登记归还。","HandleInsightPlugin_1", "sihc-soefam-formplugin", modifierName, modifyTimeStr),index);

					statusLabVisible2(registerState, index);
				}
			}
		}

		// Both down icons are hidden once the data is bound, so neither region offers the down
		// icon at first.
		getView().setVisible(false,"certdown1", "certdown2");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control source = (Control) evt.getSource();
		//事件源Key
		String key = source.getKey();

		// Keys end in the region digit: for example, "certup2" splits into the icon "certup" and
		// the region "2". This works only for the four single-digit keys registered above.
		String clickIcon = key.substring(0, key.length() - 1);
		String whichRegion = key.substring(key.length() - 1);

		clickUpDown(clickIcon, whichRegion);

	}

	/**
	 * certdown shows the region's info flex and its up icon and hides the down icon; certup does
	 * the reverse; any other icon does nothing.
	 */
	public void clickUpDown(String clickIcon, String whichRegion) {

		if ("certdown".equals(clickIcon)) {
			//展开
			getView().setVisible(true, "certinfoflex" + whichRegion, "certup" + whichRegion);
			getView().setVisible(false, "certdown" + whichRegion);
		} else if ("certup".equals(clickIcon)) {
			//收起
			getView().setVisible(false, "certinfoflex" + whichRegion, "certup" + whichRegion);
			getView().setVisible(true, "certdown" + whichRegion);
		}
	}

	/**
	 * Exactly one status label is shown per row: pending for "0", complete for "1", termination
	 * for "2". certinfo1 is shown for every state except "0".
	 */
	public void statusLabVisible1(String registerState, int index) {
		CardEntry cardEntry = getControl("entryentity1");
		cardEntry.setChildVisible("0".equals(registerState), index, "pendinglab1");
		cardEntry.setChildVisible(!"0".equals(registerState), index, "certinfo1");
		cardEntry.setChildVisible("1".equals(registerState), index, "completelab1");
		cardEntry.setChildVisible("2".equals(registerState), index, "terminationlab1");
	}

	/**
	 * Works like statusLabVisible1 for region 2 but has no termination label, because state "2"
	 * return registrations never reach this method.
	 */
	public void statusLabVisible2(String registerState, int index) {
		CardEntry cardEntry = getControl("entryentity2");
		cardEntry.setChildVisible("0".equals(registerState), index, "pendinglab2");
		cardEntry.setChildVisible(!"0".equals(registerState), index, "certinfo2");
		cardEntry.setChildVisible("1".equals(registerState), index, "completelab2");
	}
}
