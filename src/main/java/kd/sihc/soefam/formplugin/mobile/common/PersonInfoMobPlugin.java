/*
 * Fills a read-only mobile person card from a bill loaded by the id custom parameter. Employee
 * fields come straight from the bill's employee reference. Political status and native place come
 * from a separate per-region lookup keyed by the employee id. Company, admin org, position and job
 * names are shown when the bill holds them, and position and job also show or hide their flex
 * containers.
 */
package kd.sihc.soefam.formplugin.mobile.common;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

public final class PersonInfoMobPlugin extends AbstractMobFormPlugin {
	
	 /**
	  * Looked up once when the class loads and shared by every instance of the plugin.
	  */
	 private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory
		       .getService(FaApplyQueryService.class);
	
	 @Override
     public void beforeBindData(EventObject evt) {
		 super.beforeBindData(evt);
		 // The id parameter must hold a Long, or the cast fails. The returned bill is read below
		 // without a null check, so this method relies on the lookup finding a bill.
		 Long billId =  getView().getFormShowParameter().getCustomParam("id");
		 DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillById(billId);
		 String headSculpture = faBill.getString("employee.headsculpture");
		 // When the head sculpture path is empty, the avatar keeps its default image; otherwise
		 // the stored path is turned into a full URL before it is bound.
		 if(HRStringUtils.isNotEmpty(headSculpture)) {
			 Image avatar  = this.getControl("avatar");
			 String imageFullUrl = HRImageUrlUtil.getImageFullUrl(headSculpture);
			 avatar.setUrl(imageFullUrl);
		 }
		 
		 Label nameLabel = this.getControl("name");
		 nameLabel.setText(faBill.getString("employee.name"));
		 
		 Label numberLabel = this.getControl("number");
		 numberLabel.setText(faBill.getString("employee.empnumber"));
		 
		 Label genderLabel = this.getControl("gender");
		 // Gender is a reference, so the label shows its name rather than its id.
		 genderLabel.setText(faBill.getString("employee.gender.name"));
		 
		 Label birthdayLabel = this.getControl("birthday");
		 Date birthday = faBill.getDate("employee.birthday");
         // A missing birthday leaves the label untouched; otherwise the label shows a four-digit
         // year, a month and a day joined by hyphens.
         if(birthday != null) {
        	 String birthdayStr = HRDateTimeUtils.format(birthday, "yyyy-MM-dd");
        	 birthdayLabel.setText(birthdayStr);
         }
         
         Long employeeId = faBill.getLong("employee.id");
         // The service takes a list, so the single employee id is wrapped, and null is passed as
         // the second argument.
         Map<Long, DynamicObject> perRegMap = IEmployeeWrapperService.getInstance()
        		 .queryEmployeePerRegionById(Collections.singletonList(employeeId), null);
         // Both labels are set only when the lookup returns at least one entry.
         if(perRegMap != null && !perRegMap.isEmpty()) {
        	 DynamicObject perRegDo = perRegMap.get(employeeId);
        	 Label politicalStatusLabel = this.getControl("politicalstatus");
        	 // Political status is a reference, so its name is read, while native place is read as
        	 // a plain string.
        	 politicalStatusLabel.setText(perRegDo.getString("politicalstatus.name"));
        	 
        	 Label nativePlaceLabel = this.getControl("nativeplace");
        	 nativePlaceLabel.setText(perRegDo.getString("nativeplace"));
         }
         
         // When the bill has no company or admin org, the label keeps its earlier text; unlike
         // position and job, these rows are never hidden.
         DynamicObject company = faBill.getDynamicObject("company");
         if(company != null) {
        	 Label companyLabel = this.getControl("company");
        	 companyLabel.setText(company.getString("name"));
         }
         
         DynamicObject adminOrg = faBill.getDynamicObject("adminorg");
         if(adminOrg != null) {
        	 Label adminOrgLabel = this.getControl("adminorg");
        	 adminOrgLabel.setText(adminOrg.getString("name"));
         }
         
         DynamicObject position = faBill.getDynamicObject("position");
         if(position != null) {
        	 Label positionLabel = this.getControl("position");
        	 positionLabel.setText(position.getString("name"));
        	 // The flexposition container is shown or hidden along with the label, so an empty
        	 // position row does not appear.
        	 getView().setVisible(Boolean.TRUE, "flexposition");
         } else {
        	 getView().setVisible(Boolean.FALSE, "flexposition");
         }
         
         DynamicObject job = faBill.getDynamicObject("job");
         // Job follows the same rule as position, using the flexjob container.
         if(job != null) {
        	 Label jobLabel = this.getControl("job");
        	 jobLabel.setText(job.getString("name"));
        	 getView().setVisible(Boolean.TRUE, "flexjob");
         } else {
        	 getView().setVisible(Boolean.FALSE, "flexjob");
         }
     }
}
