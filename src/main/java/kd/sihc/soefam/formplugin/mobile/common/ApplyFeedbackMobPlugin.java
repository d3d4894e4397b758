/*
 * Shows a mobile result page whose icons and buttons depend on the caller's pageType parameter,
 * with the caller's prompt text in a label. The add button opens another form as a floating mobile
 * bill. When a child form closes with the action id childViewClose, this page closes as well.
 */
package kd.sihc.soefam.formplugin.mobile.common;

import java.util.EventObject;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.sihc.soefam.business.formservice.ForApplyFormService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

public final class ApplyFeedbackMobPlugin extends AbstractMobFormPlugin {
	
	 /**
	  * Looked up once when the class loads and shared by every instance; in this class it only
	  * builds the show parameter for the add button.
	  */
	 private static final ForApplyFormService FOR_APPLY_FORM_SERVICE = ServiceFactory
		       .getService(ForApplyFormService.class);
	
	 @Override
     public void registerListener(EventObject e) {
		 super.registerListener(e);
		 // Without this registration, click is never called for these two buttons.
		 this.addClickListeners("btn_add","btn_view");
	 }
	
	 @Override
     public void beforeBindData(EventObject evt) {
		 super.beforeBindData(evt);
		 String pageType = getView().getFormShowParameter().getCustomParam("pageType");
		 // pageType is compared as a string: "1" shows the delete image with the add button, and
		 // "2" shows the success image with the view button; any other value, including a missing
		 // one, falls to the failure image with both buttons hidden.
		 if ("1".equals(pageType)) {
			 getView().setVisible(Boolean.TRUE, "delimage", "btn_add");
			 getView().setVisible(Boolean.FALSE, "successimage", "failimage", "btn_view");
		 } else if ("2".equals(pageType)) {
			 getView().setVisible(Boolean.TRUE, "successimage", "btn_view");
			 getView().setVisible(Boolean.FALSE, "delimage", "failimage", "btn_add");
		 } else {
			 getView().setVisible(Boolean.TRUE, "failimage");
			 getView().setVisible(Boolean.FALSE, "delimage", "successimage", "btn_add", "btn_view");
		 }
		 // The key prompt names both the custom parameter and the label control it fills.
		 String prompt = getView().getFormShowParameter().getCustomParam("prompt");
		 Label control  = getView().getControl("prompt");
		 control.setText(prompt);
     }
	 
	 @Override
     public void click(EventObject evt) {
		 super.click(evt);
		 Control source = (Control)evt.getSource();
		 String key = source.getKey();
		 if ("btn_add".equals(key)) {
			 String pageNumber = getView().getFormShowParameter().getCustomParam("pageNumber");
			 // pageNumber comes from the same show parameter as pageType; null goes in as the
			 // second argument, and the form opens floating.
			 MobileBillShowParameter showParameter = FOR_APPLY_FORM_SERVICE
					  .getMobileShowParameter(pageNumber, null, ShowType.Floating, this);
			 getView().showForm(showParameter);
		 }
     }

	 @Override
	 public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
	        super.closedCallBack(closedCallBackEvent);
	        String actionId = closedCallBackEvent.getActionId();
	        // Any other action id leaves this page open.
	        if ("childViewClose".equals(actionId)) {
	            this.getView().close();
	        }
	    }
}
