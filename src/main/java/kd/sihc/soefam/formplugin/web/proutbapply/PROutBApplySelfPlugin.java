/*
 * Drives the form for a single private outbound application. Showing data and running operations
 * are passed to FAApplicationService. On closing, it clears the business-changed flag on fixed
 * header fields and on the "vispersonentity" and "famaterialentity" entries, then pushes that
 * state into the model cache. If no stored bill has the form's billno, it returns that number to
 * the code rule of "soefam_proutbapply".
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

import java.util.EventObject;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soefam.business.formservice.CodeRuleService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 因私出国（境）申请
 */
public final class PROutBApplySelfPlugin extends AbstractFormPlugin {

    
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    /**
     * Header field keys whose changed flag is reset on close. A key missing from the entity type
     * is skipped by the empty check, so the list may name fields the form lacks.
     */
    public static final String[] UN_CHANGED_PROPS = {"org", "depemp", "billno", "org_id","depemp_id","job_id","employee_id"};

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
       super.beforeClosed(evt);
       evt.setSkipNoField(true);
       DynamicObject dataEntity = this.getModel().getDataEntity(true);
       DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            // properties.get gives nothing for an unknown key; the guard avoids calling getOrdinal
            // on it.
            if(!HRObjectUtils.isEmpty(iDataEntityProperty)){
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        FAApplicationService.setEntryNotChanged(dataEntity, "vispersonentity");
        FAApplicationService.setEntryNotChanged(dataEntity, "famaterialentity");
        // Cache is updated only after all flags, header and entries, are reset, so the stored
        // model state holds every reset.
        this.getModel().updateCache();
        // The billno is looked up among stored bills. No match means the number belongs to no
        // stored bill, so it is recycled instead of being used up.
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillByBillNo((String) getModel().getValue("billno"));
        if(faBill == null){
            CodeRuleService.recycleNumber("soefam_proutbapply", (String) getModel().getValue("billno"));
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FAApplicationService.selfBeforeBindDataHandle(this.getView(), "soefam_proutbapply");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FAApplicationService.prSelfBeforeDoOperationFormHandle(args,this.getView());
    }
}
