/*
 * Form plugin for the self-service not-going-abroad application. On close, it clears
 * business-changed flags on system-filled header fields and on the vispersonentity and
 * famaterialentity entries, then writes the state back with updateCache. Data binding and
 * pre-operation checks are delegated to FAApplicationService, with binding keyed to
 * soefam_notgacapply.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import java.util.EventObject;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;

/**
 * 不出国（境）申请功能 表单插件
 */
public final class NotGACApplySelfPlugin extends AbstractFormPlugin {
    /**
     * Header properties cleared on close. Names absent from the entity type are skipped by the
     * isEmpty check.
     */
    public static final String[] UN_CHANGED_PROPS = {"org", "depemp", "billno", "org_id", "depemp_id", "job_id", "employee_id"};


    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        evt.setSkipNoField(true);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        // Both entries are passed to the shared helper, so rows filled in by the system do not
        // count as edits on close.
        FAApplicationService.setEntryNotChanged(dataEntity,"vispersonentity");
        FAApplicationService.setEntryNotChanged(dataEntity,"famaterialentity");
        // The cleared flags are written back to the model cache after the entries are processed,
        // so the close check sees them.
        getModel().updateCache();
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FAApplicationService.selfBeforeBindDataHandle(this.getView(), "soefam_notgacapply");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Every operation is passed to the shared self-service handler, which receives args and
        // can act on the operation.
        FAApplicationService.notGacSelfBeforeDoOperationFormHandle(args, this.getView());
    }

}
