/*
 * Lists the approved filing records of one global person as rows of the "entryentity" grid. The
 * person comes from the "globalpersonid" parameter. The manage-org ids returned for
 * "soefam_filpermanage" with argument "2" narrow the query, and each record returned gets a new
 * row that initModelValue fills field by field. If filling fails, the row at the last index
 * created is removed and the error is rethrown as a KDException.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.application.service.manageorg.ManageOrgApplicationService;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

public final class FilRecordEntriesPlugin extends AbstractFormPlugin {
    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();
    /**
     * Obtained once from ServiceFactory.
     */
    private static final ManageOrgApplicationService MANAGE_ORG_APPLICATION_SERVICE = ServiceFactory.getService(ManageOrgApplicationService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The value is read as an Object and converted through toString and Long.parseLong, so a
        // Long or a numeric string works, while null or a list such as [5] fails.
        final Object globalPersonId = getView().getFormShowParameter().getCustomParam("globalpersonid");
        final List<Long> manageOrgInfo = MANAGE_ORG_APPLICATION_SERVICE.getManageOrgInfo("2", "soefam_filpermanage");
        DynamicObject[] dynamicObjectArray = PERSON_MG_DOMAIN_SERVICE.getApprovedData(Long.parseLong(globalPersonId.toString()), manageOrgInfo);
        // Holds the index of the row most recently created, so that the catch block knows which
        // row to delete.
        int newEntryRow = 0;
        try {
            // An empty result array adds no rows and leaves the grid empty.
            for (final DynamicObject dynamicObject : dynamicObjectArray) {
                newEntryRow = getView().getModel().createNewEntryRow("entryentity");
                initModelValue(newEntryRow, dynamicObject);
            }
        } catch (final Exception ex) {
            getView().getModel().deleteEntryRow("entryentity", newEntryRow);
            // The failure is rethrown with the system error code and the original exception's
            // message.
            throw new KDException(BosErrorCode.systemError, ex.getMessage());
        }
    }

    /**
     * 分录赋值
     *
     * @param newEntryRow
     * @param dynamicObject
     */
    private void initModelValue(final int newEntryRow, final DynamicObject dynamicObject) {

    	// Dates, names and the filing status are copied as raw values into label fields of the new
    	// row at newEntryRow.
    	getModel().setValue("labregdate", dynamicObject.get("regdate"), newEntryRow);
    	getModel().setValue("labsecregdate",dynamicObject.get("secregdate"), newEntryRow);
        getModel().setValue("labcompany", dynamicObject.get("empposorgrel.company.name"), newEntryRow);
        getModel().setValue("labdepartment", dynamicObject.get("empposorgrel.adminorg.name"), newEntryRow);
        // Position and job show "-" when the name is null; for example, a relation with no
        // position gives "-", while company and department are copied even when null.
        getModel().setValue("labposition", getDefaultValue(dynamicObject.get("empposorgrel.position.name"), "-"), newEntryRow);
        getModel().setValue("labjob", getDefaultValue(dynamicObject.get("empposorgrel.job.name"), "-"), newEntryRow);
        getModel().setValue("labfilingstatus", dynamicObject.get("filingstatus"), newEntryRow);
        getModel().setValue("labfilingpertype", dynamicObject.get("recpersontype.name"), newEntryRow);
        // The type id is stored as a string beside the displayed type name.
        getModel().setValue("filingpertypeid", dynamicObject.getString("recpersontype.id"), newEntryRow);
        getModel().setValue("labiregscopedate", dynamicObject.get("iregscopedate"), newEntryRow);
        getModel().setValue("laboregscopedate",dynamicObject.get("oregscopedate"), newEntryRow);
        getModel().setValue("labregexp",dynamicObject.getString("regexp"), newEntryRow);
        getModel().setValue("labsecregexp",dynamicObject.get("secregexp"), newEntryRow);
        // The plain company, depemp, position and job columns are filled, as strings, from the
        // record's own fields of those names; these are separate from the lab* labels taken from
        // empposorgrel.
        getModel().setValue("company",dynamicObject.getString("company"), newEntryRow);
        getModel().setValue("depemp",dynamicObject.getString("depemp"), newEntryRow);
        getModel().setValue("position",dynamicObject.getString("position"), newEntryRow);
        getModel().setValue("job",dynamicObject.getString("job"), newEntryRow);
    }

    /**
     * 值为空时返回默认值
     *
     * @param value
     * @param defaultValue
     * @return Object
     */
    private Object getDefaultValue(Object value, String defaultValue) {
        // Only null is replaced; an empty string is passed through unchanged.
        return value == null ? defaultValue : value;
    }

}
