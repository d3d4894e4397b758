/*
 * Builds the certificate detail page for the record whose pkId it is opened with, titling the tab
 * with the employee's name. Binding embeds four child forms into containers: header, certificate
 * info, foreign records and registration records. Each child gets a "map" of ids in which 0
 * becomes null. Storage place and on-file count are edited in place: an operation enables them,
 * "savedonothing" saves, and cancel restores page-cache snapshots taken at bind and after each
 * save. The "iseffective" checkbox is copied into the certificate-info child's "checkboxfield",
 * found through the child page id stored in the page cache, and is kept out of the close-time
 * change check.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.AnimationType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soefam.business.domain.certificate.CertificateDomainService;
import kd.sihc.soefam.business.formservice.CertificateserFormService;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;

/**
 * @Description : 证照详情
 */
public final class CertificateDetailsPlugin extends AbstractFormPlugin implements CertificateConstants {

	private static final CertificateDomainService CERTIFICATE_DOMAIN_SERVICE = ServiceFactory.getService(CertificateDomainService.class);

	private static final CertificateQueryService CERTIFICATE_QUERY_SERVICE = ServiceFactory.getService(CertificateQueryService.class);

	private static final CertificateserFormService FORM_SERVICE = ServiceFactory.getService(CertificateserFormService.class);

	/**
	 * Helper for the "soefam_certificate" entity, used to read the person archive by primary key.
	 */
	private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soefam_certificate");

	private static final Log LOG = LogFactory.getLog(CertificateDetailsPlugin.class);

	/**
	 * Page-cache key under which initCertificate stores the certificate-info child's page id, read
	 * back later in propertyChanged.
	 */
	private static final String SUBPAGE_KEY = "subpage_key";

	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		super.preOpenForm(args);
		// 获取传入的主键id值
		BaseShowParameter baseShowParameter = (BaseShowParameter)args.getFormShowParameter();
		// pkId must not be null, because it is parsed with Long.valueOf below.
		Object pkId = baseShowParameter.getPkId();
		// 证照业务主键id
		LOG.info("CertificateDetailsPlugin.preOpenForm.pkId:{}", pkId);
		// 查询汇总档案信息
		DynamicObject dynamicObject = SERVICE_HELPER.queryOne("filperson",Long.valueOf(pkId.toString()));
		// 动态设置页签标题名
		String titleName = ResManager.loadKDString("证照详情-{0}", "CertificateDetailsPlugin_0", "sihc-soefam-formplugin");
		// When no record is found, the caption keeps the unformatted "{0}" text. Otherwise the
		// employee name replaces {0}, giving "证照详情-" followed by the name.
		if(dynamicObject != null){
			String name = dynamicObject.getString("filperson.employee.name");
			titleName = MessageFormat.format(titleName,name);
		}
		args.getFormShowParameter().setCaption(titleName);
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String appId = formShowParameter.getAppId();
		if("hstc".equals(appId)){
			// hstc应用下不显示编辑按钮
			this.getView().setVisible(Boolean.FALSE, "edit");
		}
		// 保存、取消按钮不显示
		this.getView().setVisible(Boolean.FALSE,"savestoplace", "cancel");
		// 加载证照头部信息
		initHead();
		// 加载证照信息
		initCertificate();
		// 加载境外记录
		initForeignRecords();
		// 证照登记记录
		initRegRecords();
		//存放地点
		this.getView().setEnable(Boolean.FALSE,"storageplace");
		// Snapshots are stored as strings, with null stored as "", so that cancel can restore the
		// bound values.
		Object storagePlace = this.getView().getModel().getValue("storageplace");
		this.getView().getPageCache().put("storagePlaceCache",storagePlace == null?"":storagePlace.toString());
		//归档份数
		this.getView().setEnable(Boolean.FALSE,"onfilenum");
		Object onFileNum = this.getView().getModel().getValue("onfilenum");
		this.getView().getPageCache().put("onFileNumCache",onFileNum == null?"":onFileNum.toString());
	}

	/**
	 * @description  证照登记记录
	 */
	private void initRegRecords() {
		FormShowParameter regRecordForm = new FormShowParameter();
		regRecordForm.setFormId("soefam_certregrecord");
		regRecordForm.getOpenStyle().setShowType(ShowType.InContainer);
		regRecordForm.getOpenStyle().setTargetKey("certregrecord");
		// 单据id
		DynamicObject dataEntity = this.getView().getModel().getDataEntity();
		// getLong gives 0 for a record with no id, and 0 is passed on as null.
		Long certId = dataEntity.getLong("id");
		Map<String, Object> map = new HashMap<>(8);
		map.put("certId",certId == 0 ? null : certId);
		regRecordForm.setCustomParam("map", map);
		this.getView().showForm(regRecordForm);
	}

	/**
	 * @description  初始化头部信息
	 */
	private void initHead(){
		FormShowParameter headForm = new FormShowParameter();
		headForm.setFormId("soefam_certificatedethead");
		headForm.getOpenStyle().setShowType(ShowType.InContainer);
		headForm.getOpenStyle().setTargetKey("certhead");
		// 单据id
		DynamicObject dataEntity = this.getView().getModel().getDataEntity();
		// 证照类型id
		Long concertTypeId = dataEntity.getLong("concerttype.id");
		// 获取档案id值
		Long filpersonId = dataEntity.getLong("filperson.id");
		// 单据Id
		Long certId = dataEntity.getLong("id");
		Map<String, Long> map = new HashMap<>(8);
		map.put("filpersonid", filpersonId == 0 ? null : filpersonId);
		map.put("certId", certId == 0 ? null : certId);
		map.put("concertTypeId", concertTypeId == 0 ? null : concertTypeId);
		headForm.setCustomParam("map", map);
		this.getView().showForm(headForm);
	}

	/**
	 * @description 加载证照信息
	 */
	private void initCertificate(){
		FormShowParameter certInfoForm = new FormShowParameter();
		// The page id is read from the parameter before showForm, so it names the child view that
		// getView(pageId) later resolves.
		String pageId = certInfoForm.getPageId();
		// 记录pageId值
		this.getPageCache().put(SUBPAGE_KEY, pageId);
		certInfoForm.setFormId("soefam_certificatedet");
		certInfoForm.getOpenStyle().setShowType(ShowType.InContainer);
		certInfoForm.getOpenStyle().setTargetKey("certinfoflex");
		// 单据id
		DynamicObject dataEntity = this.getView().getModel().getDataEntity();
		Long certId = dataEntity.getLong("id");
		Map<String, Object> map = new HashMap<>(8);
		map.put("certId",certId == 0 ? null : certId);
		certInfoForm.setCustomParam("map", map);
		this.getView().showForm(certInfoForm);
	}

	/**
	 * @description 加载境外记录
	 */
	private void initForeignRecords(){
		FormShowParameter foreignRecordsForm = new FormShowParameter();
		foreignRecordsForm.setFormId("soefam_certificatedetfrec");
		foreignRecordsForm.getOpenStyle().setShowType(ShowType.InContainer);
		foreignRecordsForm.getOpenStyle().setTargetKey("foreignrecords");
		// The foreign-records child opens with no animation.
		foreignRecordsForm.setAnimationType(AnimationType.none);
		// 单据id
		DynamicObject dataEntity = this.getView().getModel().getDataEntity();
		// 全局人员id
		Long globalPersonId = dataEntity.getLong("filperson.globalperson.id");
		// 证照信息id值
		Long certId = dataEntity.getLong("id");
		Map<String, Object> map = new HashMap<>(8);
		map.put("globalpersonid",globalPersonId == 0 ? null : globalPersonId);
		map.put("certId",certId == 0 ? null : certId);
		foreignRecordsForm.setCustomParam("map", map);
		this.getView().showForm(foreignRecordsForm);
	}

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// Only "cancel" is handled in click. The other keys are only registered here.
		this.addClickListeners("savestoplace");
		this.addClickListeners("edit");
		this.addClickListeners("cancel");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String controlKey = ((Control)evt.getSource()).getKey();
		// Cancel leaves edit mode and puts back the last snapshot. Clearing the changed flag stops
		// that restore from being treated as an unsaved edit.
		if("cancel".equals(controlKey)){
			// 取消，设置页面
			this.getView().setEnable(Boolean.FALSE,"storageplace");
			this.getView().setEnable(Boolean.FALSE,"onfilenum");
			this.getView().setVisible(Boolean.FALSE,"savestoplace","cancel");
			this.getView().setVisible(Boolean.TRUE, "edit");
			// 返回到缓存的值
			//存放地点
			String storagePlaceCache = this.getView().getPageCache().get("storagePlaceCache");
			this.getView().getModel().setValue("storageplace",storagePlaceCache);
			//归档份数
			String onFileNumCache = this.getView().getPageCache().get("onFileNumCache");
			this.getView().getModel().setValue("onfilenum",onFileNumCache);
			// 重置数据修改状态
			this.getView().getModel().setDataChanged(false);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		// 获取操作动作标识
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// 手动判断返回信息
		if ("donothing_stoedit".equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
			// 设置页面
			this.getView().setEnable(Boolean.TRUE,"storageplace");
			this.getView().setEnable(Boolean.TRUE,"onfilenum");
			this.getView().setVisible(Boolean.TRUE,"savestoplace","cancel");
			this.getView().setVisible(Boolean.FALSE,"edit");
		} else if ("savedonothing".equals(operateKey) && operationResult != null && operationResult.isSuccess()){
			// 更新保存
			//存放地点
			Object storagePlace = this.getView().getModel().getValue("storageplace");
			//归档份数
			Object onFileNum = this.getView().getModel().getValue("onfilenum");
			// 将当前页面的值重新赋值一下
			this.getView().getPageCache().put("storagePlaceCache",storagePlace == null?"":storagePlace.toString());
			this.getView().getPageCache().put("onFileNumCache",onFileNum == null?"":onFileNum.toString());
			DynamicObject dataEntity = this.getView().getModel().getDataEntity();
			// Only "storageplace" is copied into the entity explicitly before the domain service
			// saves it.
			dataEntity.set("storageplace", storagePlace);
			// 保存证照信息
			CERTIFICATE_DOMAIN_SERVICE.saveCertificate(new DynamicObject[]{dataEntity});
			// 进行反向操作
			// 设置页面
			this.getView().setEnable(Boolean.FALSE,"storageplace");
			this.getView().setEnable(Boolean.FALSE,"onfilenum");
			this.getView().setVisible(Boolean.FALSE,"savestoplace","cancel");
			this.getView().setVisible(Boolean.TRUE, "edit");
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
		// Ticking "iseffective" sets the child's "checkboxfield" to true, and unticking sets it
		// back to false.
		if (StringUtils.equals("iseffective", name)) {
			// 获取子页面id
			String pageId = getPageCache().get(SUBPAGE_KEY);
			// 根据pageId获取view
			IFormView subView = this.getView().getView(pageId);
			// 将勾选值同步到子页面
			subView.getModel().setValue("checkboxfield", newValue);
			// 将子页面的变更发送到前端
			this.getView().sendFormAction(subView);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		evt.setSkipNoField(true);
		// 获取数据包实体
		DynamicObject dataEntity = getModel().getDataEntity(true);
		// 获取数据状态
		DataEntityState dataEntityState = dataEntity.getDataEntityState();
		// 获取属性集合
		DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
		// Clears the business-changed flag for "iseffective", when the entity has that property,
		// so toggling the filter never counts as unsaved data when the page closes.
		IDataEntityProperty iDataEntityProperty = properties.get("iseffective");
		if(!HRObjectUtils.isEmpty(iDataEntityProperty)){
			dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
		}

	}
}
