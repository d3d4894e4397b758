/*
 * Fills the idnoshow field on each row of the private-trip-abroad application print data. It acts
 * only on the soefam_proutbapply or soefam_proutbapply_self data source. For each row it reads
 * employee.id, queries that employee's credentials, and writes the number of the credential with
 * type id 1010 into idnoshow.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @ClassName: PROutBApplyPrintPlugin
 * @Description: 因私出国（境）申请打印事件
 */
public class PROutBApplyPrintPlugin extends AbstractPrintPlugin {

    private static final Log LOG = LogFactory.getLog(PROutBApplyPrintPlugin.class);

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        super.afterLoadData(evt);
        String dsName = evt.getDataSource().getDsName();
        if (!"soefam_proutbapply".equals(dsName) && !"soefam_proutbapply_self".equals(dsName)) {
            //只处理当前主数据源
            return;
        }
        List<DataRowSet> dataRowSets = evt.getDataRowSets();
        if (ObjectUtils.isEmpty(dataRowSets)) {
            return;
        }
        for (DataRowSet dataRows : dataRowSets) {
            TextField numberField = new TextField();
            Field employeeIdField = dataRows.getField("employee.id");
            // Credentials are queried one employee per row, so printing many bills issues one
            // query per bill.
            Long employeeId = Long.parseLong(employeeIdField.getValue().toString());
            Map<Long, List<DynamicObject>> perCreMap = IEmployeeWrapperService.getInstance().queryEmployeePerCreById(Collections.singletonList(employeeId), null);
            List<DynamicObject> perCreMapList = perCreMap.get(employeeId);
            // With no credentials idnoshow is never set; otherwise it is put once per credential
            // and ends holding the last type-1010 number, or an empty TextField if none match.
            if (perCreMapList != null && !perCreMapList.isEmpty()) {
                perCreMapList.forEach(empPercre -> {
                    if (1010L == empPercre.getLong("credentialstype.id")) {
                        numberField.setValue(empPercre.getString("number"));
                    }
                    dataRows.put("idnoshow", numberField);
                });
            }
        }
    }

}
