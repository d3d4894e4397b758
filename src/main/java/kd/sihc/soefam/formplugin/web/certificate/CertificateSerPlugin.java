/*
 * Edits one certificate record in a form: it sets the form caption and upload hint, reloads the
 * fields from the stored record when a slide event arrives, runs OCR on an uploaded face image to
 * fill the number, dates, authority and place, and derives the effective status from the validity
 * date. The record id "fid" and the calling page id "pageId" are read from the shared app cache
 * "cache_soefam_editinfo", so they must be stored there before these handlers run. The page-cache
 * flag "noChange" links customEvent and propertyChanged. After a successful save, and on every
 * close, the calling page is refreshed.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soefam.business.application.service.certificate.CertificateApplicationService;
import kd.sihc.soefam.business.domain.certificate.CertificateDomainService;
import kd.sihc.soefam.business.formservice.CertificateserFormService;
import kd.sihc.soefam.business.queryservice.BaseDataQueryService;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.ocr.OcrParamConstants;

/**
 * 证照服务插件
 */
public final class CertificateSerPlugin extends SoeAbstractFormPlugin implements OcrParamConstants, CertificateConstants {
	/**
	 * 证照业务service
	 */
	private static final CertificateApplicationService CERTIFICATE_APPLICATION_SERVICE =
			ServiceFactory.getService(CertificateApplicationService.class);

	/**
	 * Custom event key that customEvent listens for; receiving it reloads the form from the cached
	 * record.
	 */
	public static final String SLIDE_MOTION = "afterShowSlideBill";

	/**
	 * 证照查询service
	 */
	private static final CertificateQueryService CERTIFICATE_QUERY_SERVICE =
			ServiceFactory.getService(CertificateQueryService.class);

	/**
	 * 证照领域service
	 */
	private static final CertificateDomainService DOMAIN_SERVICE = ServiceFactory.getService(CertificateDomainService.class);

	/**
	 * 基础数据查询service
	 */
	private static final BaseDataQueryService BASE_DATA_QUERY_SERVICE = ServiceFactory.getService(BaseDataQueryService.class);

	/**
	 * 日志
	 */
	private static final Log LOG = LogFactory.getLog(CertificateSerPlugin.class);

	/**
	 * Replaces the caption with a localized title before the form is shown.
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		super.preOpenForm(args);
		String titleName = ResManager.loadKDString("证照信息", "CertificateSerPlugin_0", "sihc-soefam-formplugin");
		args.getFormShowParameter().setCaption(titleName);
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		// The hint label lists the supported document types and the jpg/png/jpeg formats.
		Label label = this.getControl("labconcerttype");
		String labName = ResManager.loadKDString("支持识别中华人民共和国往来港澳通行证、中华人民共和国往来台湾通行证、护照的文本内容，上传证照后将自动填充页面信息，支持格式：jpg/png/jpeg。",
				"CertificateSerPlugin_6", "sihc-soefam-formplugin");
		label.setText(labName);
	}

	/**
	 * customEvent 自定义事件触发后执行
	 *
	 * @param args 事件源参数
	 */
	@Override
	public void customEvent(CustomEventArgs args) {
		// Only this key is handled; any other custom event is ignored.
		if (SLIDE_MOTION .equals(args.getKey())) {
			// Refresh is invoked before the fields are filled, and the values set below come from
			// the record whose fid is in the shared cache.
			getView().invokeOperation("refresh");
			IAppCache iAppCache = AppCache.get("cache_soefam_editinfo");
			Long fid = iAppCache.get("fid", Long.class);
			DynamicObject dynamicObject = CERTIFICATE_QUERY_SERVICE.queryCertInfoByFid(fid);
			// Each field is copied one by one from the queried record into the model.
			this.getView().getModel().setValue("id", fid);
			this.getView().getModel().setValue("certnumber", dynamicObject.getString("certnumber"));
			this.getView().getModel().setValue("effectivestatus", dynamicObject.getString("effectivestatus"));
			this.getView().getModel().setValue("signdate", dynamicObject.getDate("signdate"));
			this.getView().getModel().setValue("pervaldate", dynamicObject.getDate("pervaldate"));
			this.getView().getModel().setValue("signorg", dynamicObject.getString("signorg"));
			this.getView().getModel().setValue("signplace", dynamicObject.getString("signplace"));
			this.getView().getModel().setValue("remarks", dynamicObject.getString("remarks"));
			this.getView().getModel().setValue("certificate", dynamicObject.getDynamicObject("certificate"));
			String imgPath = dynamicObject.getString("faceimage");
			// A null or empty path skips the image, so the current image stays as it is.
			if (imgPath != null && !imgPath.equals("")) {
				// Setting faceimage fires propertyChanged; the "true" flag makes it skip OCR for
				// this programmatic reload, and resetting it to "false" lets a later user upload
				// start OCR.
				this.getPageCache().put(CACHE_NO_CHANGE, "true");
				this.getView().getModel().setValue("faceimage", imgPath);
				this.getPageCache().put(CACHE_NO_CHANGE, "false");
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String name = args.getProperty().getName();
		// Only the first change row is read, and its new value is taken as the image path.
		ChangeData changeData = args.getChangeSet()[0];
		Object imgPath = changeData.getNewValue();
		// OCR runs only for a non-null faceimage change that was not flagged by customEvent.
		if (StringUtils.equals("faceimage", name) && imgPath != null && !"true".equals(this.getPageCache().get(
				CACHE_NO_CHANGE))) {
			IAppCache iAppCache = AppCache.get("cache_soefam_editinfo");
			Long fid = iAppCache.get("fid", Long.class);
			DynamicObject dynamicObject = CERTIFICATE_QUERY_SERVICE.queryCertInfoByFid(fid);
			// The certificate type comes from the stored record's certificate and concerttype, not
			// from the form, so a fid must be cached.
			long concertTypeId = dynamicObject.getDynamicObject("certificate").getDynamicObject("concerttype").getLong(
					"id");
			DynamicObject conCertTypeById = BASE_DATA_QUERY_SERVICE.getConCertTypeById(concertTypeId);
			// The template number decides whether OCR is allowed; when the result is false,
			// nothing is done and no message is shown.
			Boolean result = new CertificateserFormService().getOCRLicense(conCertTypeById.getString("tempnumber"));
			if (result) {
				// The finally block hides this loading indicator on every path, including errors.
				this.getView().showLoading(new LocaleString(
						ResManager.loadKDString("证照内容识别中，请稍候。", "CertificateSerPlugin_2", "sihc-soefam-formplugin")));
				try {
					//OCR识别证照信息
				JSONObject jsonObject = CERTIFICATE_APPLICATION_SERVICE.getCertificateInfoByOCR("soefam_certificate",
						String.valueOf(imgPath), conCertTypeById.getString("tempnumber"));
				// A null result leaves every field unchanged and only shows the error.
				if (jsonObject == null) {
					this.getView().showErrorNotification(ResManager.loadKDString("未识别到卡证信息，请确认文件中包含对应卡证。",
							"CertificateSerPlugin_3", "sihc-soefam-formplugin"));
				} else if (HRStringUtils.equals(conCertTypeById.getString("tempnumber"), "OCRTEMPLATE-GATPass")) {
					// For this template, the term holds both dates joined by "-".
					String term = jsonObject.getString("term");
						String[] split = term.split("-");
						this.getView().getModel().setValue("certnumber", jsonObject.getString("number"));
						// Only a two-part term fills the dates, with each part's date format
						// chosen by getDateFormat; any other split count leaves the dates
						// untouched, while the number, organisation and place are still set.
						if (2 == split.length) {
							this.getView().getModel().setValue("signdate",
									HRDateTimeUtils.parseDate(split[0], CERTIFICATE_APPLICATION_SERVICE.getDateFormat(split[0])));
							this.getView().getModel().setValue("pervaldate",
									HRDateTimeUtils.parseDate(split[1], CERTIFICATE_APPLICATION_SERVICE.getDateFormat(split[1])));
						}
						this.getView().getModel().setValue("signorg", jsonObject.getString("signorg"));
						this.getView().getModel().setValue("signplace", jsonObject.getString("signplace"));
					} else if (HRStringUtils.equals(conCertTypeById.getString("tempnumber"), "OPM-Passport")) {
					// The passport template uses different JSON keys: passportNumber, issueDate,
					// expiryDate, authority and issuePlace.
					this.getView().getModel().setValue("certnumber", jsonObject.getString("passportNumber"));
					this.getView().getModel().setValue("signdate",
							HRDateTimeUtils.parseDate(jsonObject.getString("issueDate"), CERTIFICATE_APPLICATION_SERVICE.getDateFormat(jsonObject.getString("issueDate"))));
					// Setting pervaldate re-enters propertyChanged, which recomputes
					// effectivestatus.
					this.getView().getModel().setValue("pervaldate",
							HRDateTimeUtils.parseDate(jsonObject.getString("expiryDate"), CERTIFICATE_APPLICATION_SERVICE.getDateFormat(jsonObject.getString("expiryDate"))));
					this.getView().getModel().setValue("signorg", jsonObject.getString("authority"));
					this.getView().getModel().setValue("signplace", jsonObject.getString("issuePlace"));
				}
				} catch (Exception e) {
					// Any failure, such as a parse error or a missing key, shows the same message
					// as a null result and is logged.
					this.getView().showErrorNotification(ResManager.loadKDString("未识别到卡证信息，请确认文件中包含对应卡证。",
									"CertificateSerPlugin_3", "sihc-soefam-formplugin"));
					LOG.error("CertificateSerPlugin.propertyChanged error ", e);
				} finally {
					this.getView().hideLoading();
				}
			}
		} else if (StringUtils.equals("pervaldate", name)) {
			// The status field is shown first and hidden again below if the date is empty.
			this.getView().setVisible(Boolean.TRUE, "effectivestatus");
			Object perValDate = this.getView().getModel().getDataEntity().get("pervaldate");
			if (!ObjectUtils.isEmpty(perValDate)) {
				// Both dates are formatted as yyyy-MM-dd, so comparing the strings orders them by
				// calendar day.
				String currentDate = HRDateTimeUtils.format(new Date(), "yyyy-MM-dd");
				String perVal = HRDateTimeUtils.format(this.getView().getModel().getDataEntity().getDate("pervaldate"),
						"yyyy-MM-dd");
				// A positive comparison means today is after the validity date, so the status is
				// "0". A validity date of yesterday gives a positive result and "0"; today gives
				// 0, which is not at least 1, so the status is "1".
				if (currentDate.compareTo(perVal) >= 1) {
					this.getView().getModel().setValue("effectivestatus", "0");
				} else {
					this.getView().getModel().setValue("effectivestatus", "1");
				}
			} else {
				this.getView().setVisible(Boolean.FALSE, "effectivestatus");
			}
		}
	}

	@Override
	public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
		super.beforeCheckAuthor(eventArgs);
		// Only sihc_precheck is redirected, so the permission check runs as the edit operation on
		// soefam_certificate against the linked certificate.
		if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
			eventArgs.setOperationKey("edit");
			eventArgs.setEntityNumber("soefam_certificate");
			DynamicObject dataEntity = this.getView().getModel().getDataEntity();
			DynamicObject certificate = dataEntity.getDynamicObject("certificate");
			List<Long> certificateIdList = new ArrayList<>(1);
			// With no linked certificate, the check receives an empty id array.
			if (certificate != null) {
				certificateIdList.add(certificate.getLong("id"));
			}
			eventArgs.setIds(certificateIdList.toArray());
		}
	}

	@Override
	public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
		super.preAfterDoOperation(preAfterDoOperationEventArgs);
		// Every operation is renamed to "savedonothing", which is the key afterDoOperation waits
		// for.
		preAfterDoOperationEventArgs.setOperationKey("savedonothing");
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// The caller is refreshed only after a successful "savedonothing".
		if (operationResult != null && operationResult.isSuccess() && "savedonothing".equals(operateKey)) {
			IAppCache iAppCache = AppCache.get("cache_soefam_editinfo");
			String pageId = iAppCache.get("pageId", String.class);
			// The calling page is found through the cached pageId, and sendFormAction pushes its
			// refresh to the client.
			IFormView view = this.getView().getView(pageId);
			view.invokeOperation("refresh");
			this.getView().sendFormAction(view);
			this.getView().showSuccessNotification(
					ResManager.loadKDString("保存成功。", "CertificateSerPlugin_4", "sihc-soefam-formplugin"));
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		super.beforeClosed(event);
		// The model is marked unchanged before closing, and the caller is refreshed on every
		// close, whether or not anything was saved.
		this.getView().getModel().setDataChanged(false);
		IAppCache iAppCache = AppCache.get("cache_soefam_editinfo");
		String pageId = iAppCache.get("pageId", String.class);
		IFormView view = this.getView().getView(pageId);
		view.invokeOperation("refresh");
		this.getView().sendFormAction(view);
	}
}
