/*
 * Stores the first filing when the confirm of the single or batch filing box runs (after the
 * pre-check has removed the persons the user may not file): each person becomes "recorded" with
 * the filing date and note of the form or of its row.
 */
package kd.sihc.soefam.opplugin.web.filingspersonmg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;

/**
 * @description 备案人员备案确认 opplugin
 */
public final class FilPersonFilingOpPlugin extends AbstractOperationServicePlugIn {

    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            PERSON_MG_DOMAIN_SERVICE.confirmFiling(dataEntity, 1);
        }
    }
}
