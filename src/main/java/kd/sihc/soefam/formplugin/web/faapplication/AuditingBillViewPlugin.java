/*
 * Forces every bill opened with this plugin into view mode, setting both the bill status and the
 * operation status on its show parameter before the form opens.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class AuditingBillViewPlugin extends AbstractFormPlugin {
	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		super.preOpenForm(args);

		BillShowParameter billShowParameter = (BillShowParameter) args.getFormShowParameter();

		billShowParameter.setBillStatus(BillOperationStatus.VIEW);
		billShowParameter.setStatus(OperationStatus.VIEW);
	}
}
