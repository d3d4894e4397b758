/*
 * Keeps the selected certificate ids as a JSON list in the page cache under PAGE_CACHE_FIL_PER_ID.
 * It shows them as one entry row per certificate holder, with the holder's certificate ids, name
 * and joined certificate type names, plus a "selected N persons" label. initFilPerInfo seeds the
 * cache, or reuses it after a refresh, and builds the rows. deleteFilPers removes the chosen rows
 * and strips their ids from the cache. updateFilPerInfo only overwrites the cache, so a later
 * initFilPerInfo shows the new list. The cache is the state that every method reads or writes.
 */
package kd.sihc.soefam.business.formservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.MesReminderConstants;

/**
 * 已选人员表单服务：所选证照id存于页面缓存，按持证人展示
 */
public class SelectPersonFormService implements MesReminderConstants {

    /**
     * The query service is fetched once from ServiceFactory and shared by all calls.
     */
    private static final CertificateQueryService CERTIFICATE_QUERY_SERVICE = ServiceFactory.getService(CertificateQueryService.class);

    /**
     * 初始化已选人员信息：页面缓存已有所选证照时（刷新）沿用缓存，否则取页面参数 id（证照id列表或其JSON串）
     */
    public void initFilPerInfo(IFormView view) {
        // A cached value means the page is being refreshed; on first load it is null and the page
        // parameter is used instead.
        String cached = view.getPageCache().get(PAGE_CACHE_FIL_PER_ID);
        List<Long> certIds = cached != null ? SerializationUtils.fromJsonStringToList(cached, Long.class)
                : CertificateQueryService.parseIds(view.getFormShowParameter().getCustomParam("id"));
        // Writes the list back even on first load, so deletes and refreshes can always work from
        // the cache.
        view.getPageCache().put(PAGE_CACHE_FIL_PER_ID, SerializationUtils.toJsonString(certIds));
        // Loads only the id, holder id, holder name and certificate type name fields for the
        // selected ids.
        DynamicObject[] certificates = CERTIFICATE_QUERY_SERVICE.queryCertificateById("id,filperson.employee.id,filperson.employee.name,concerttype.name", certIds, null, null, null);
        Map<Long, List<DynamicObject>> perInfoMap = getPerInfoMap(certificates);
        IDataModel model = view.getModel();
        // Adds one row per holder, in the order each holder first appears in the query result.
        for (List<DynamicObject> personCerts : perInfoMap.values()) {
            int row = model.createNewEntryRow(ENTRY_SELECT_PERSON);
            // Stores the holder's certificate ids as JSON, for example "[11,12]". deleteFilPers
            // reads this value to know which ids to drop.
            model.getEntryRowEntity(ENTRY_SELECT_PERSON, row).set("certids",
                    SerializationUtils.toJsonString(personCerts.stream().map(cert -> cert.getLong("id")).collect(Collectors.toList())));
            // Every group holds at least one certificate, because a list is created and filled in
            // the same step, so get(0) always exists.
            model.setValue("pername", personCerts.get(0).getString("filperson.employee.name"), row);
            // A missing type name becomes an empty string, and the names are joined with "、". For
            // example, two certificates typed Passport and Permit give "Passport、Permit".
            model.setValue("certname", personCerts.stream().map(cert -> Objects.toString(cert.get("concerttype.name"), ""))
                    .collect(Collectors.joining("、")), row);
        }
        // The label counts holders, not certificates.
        showCount(view, perInfoMap.size());
    }

    /**
     * 删除所选行的人员及其证照
     */
    public void deleteFilPers(IFormView view) {
        int[] rows = ((EntryGrid) view.getControl(ENTRY_SELECT_PERSON)).getSelectRows();
        // With no row selected, only a tip is shown; the cache and the rows stay as they are.
        if (rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要删除的人员。", "SelectPersonFormService_0", "sihc-soefam-business"));
            return;
        }
        IDataModel model = view.getModel();
        // initFilPerInfo must have run first, so that the cache holds the current list.
        List<Long> certIds = SerializationUtils.fromJsonStringToList(getSelectedCertIdListStr(view), Long.class);
        for (int row : rows) {
            // removeAll drops every occurrence of the row's ids. For example, cache [11,12,13]
            // minus row ids [11,12] leaves [13]. The ids are read from the rows here, before the
            // rows are deleted below.
            certIds.removeAll(SerializationUtils.fromJsonStringToList((String) model.getValue("certids", row), Long.class));
        }
        view.getPageCache().put(PAGE_CACHE_FIL_PER_ID, SerializationUtils.toJsonString(certIds));
        model.deleteEntryRows(ENTRY_SELECT_PERSON, rows);
        // The count is recomputed from the rows that remain after deletion.
        showCount(view, model.getEntryRowCount(ENTRY_SELECT_PERSON));
    }

    /**
     * 所选证照id的JSON串
     */
    public String getSelectedCertIdListStr(IFormView view) {
        return view.getPageCache().get(PAGE_CACHE_FIL_PER_ID);
    }

    /**
     * 以查看全部页面返回的证照id串替换所选证照，刷新后按它展示
     */
    public void updateFilPerInfo(IFormView view, String certIdListStr) {
        // Only the cache changes here; the rows show the new list after initFilPerInfo runs again.
        view.getPageCache().put(PAGE_CACHE_FIL_PER_ID, certIdListStr);
    }

    /**
     * 证照按持证人员工id分组，组内保持原顺序
     */
    public Map<Long, List<DynamicObject>> getPerInfoMap(DynamicObject[] certificates) {
        // A LinkedHashMap keeps holders in the order they first appear, and its capacity is sized
        // to the number of certificates.
        Map<Long, List<DynamicObject>> perInfoMap = new LinkedHashMap<>(certificates.length);
        for (DynamicObject certificate : certificates) {
            // Certificates keep their input order within each holder's list.
            perInfoMap.computeIfAbsent(certificate.getLong("filperson.employee.id"), key -> new ArrayList<>()).add(certificate);
        }
        return perInfoMap;
    }

    /**
     * Writes the count into the "labelap" label; for example, 3 gives "已选3人".
     */
    private static void showCount(IFormView view, int count) {
        ((Label) view.getControl("labelap")).setText(String.format(ResManager.loadKDString("已选%s人", "SelectPersonFormService_1", "sihc-soefam-business"), count));
    }
}
