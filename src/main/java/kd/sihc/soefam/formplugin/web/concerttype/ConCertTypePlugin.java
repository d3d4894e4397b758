/*
 * Copies the chosen credential type's number and name into the form's own number and name fields
 * whenever the credentialstype field changes.
 */
package kd.sihc.soefam.formplugin.web.concerttype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @desc 证件类别编辑页
 */
public final class ConCertTypePlugin extends AbstractFormPlugin {
	
	private static Log LOG=LogFactory.getLog(ConCertTypePlugin.class);

	// 证件类别
	private static final String KEY_CREDENTIALSTYPE = "credentialstype";

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();

		if (KEY_CREDENTIALSTYPE.equals(propertyName)) {
			DynamicObject creTypeDyn = getView().getModel().getDataEntity()
					.getDynamicObject(KEY_CREDENTIALSTYPE);
			// When the field is cleared the value is null, and number and name then keep their
			// previous values rather than being emptied.
			if (null != creTypeDyn) {
				getView().getModel().setValue("number", creTypeDyn.getString("number"));
				getView().getModel().setValue("name", creTypeDyn.get("name"));
				LOG.info("ConCert.propertyChanged.NAME:{}",creTypeDyn.getString("name"));
			}
		}
	}
}
