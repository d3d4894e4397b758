/*
 * Handles the OK button of a batch-fill child form by reading the values typed into this form and
 * writing them into every selected row of the parent form's entryentity grid. The parent's form id
 * picks the field pair: regdate/regexp or secregdate/secregexp. Blank values are skipped, so they
 * never overwrite existing row data. After the copy, the parent view is sent the form actions so
 * its refreshed cells reach the client.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soefam.common.constants.CommonPageConstants;

/**
 * @Description: 批量填写子页面 插件
 */
public final class BatFilingsBoxConfigPlugin extends AbstractFormPlugin implements CommonPageConstants {

    /**
     * 实现AbstractFormPlugin接口的注册事件方法
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only btnok is wired here, so click never sees any other button.
        this.addClickListeners("btnok");
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button bt = (Button) evt.getSource();
        String key = bt.getKey();
        if (key.equals("btnok")) {
            IFormView parentView = this.getView().getParentView();
            String formId = parentView.getFormShowParameter().getFormId();
            IDataModel parentModel = parentView.getModel();
            EntryGrid entryGrid = parentView.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObjectCollection entryEntity = parentModel.getDataEntity(true).getDynamicObjectCollection("entryentity");
            // If the parent form is neither of the two batch boxes, nothing is copied, but the
            // parent is still refreshed below.
            if ("soefam_batfilingsbox".equals(formId)) {
                batchFill(Arrays.asList("regdate", "regexp"), selectRows, entryEntity);
            } else if ("soefam_batsecfilingsbox".equals(formId)) {
                batchFill(Arrays.asList("secregdate", "secregexp"), selectRows, entryEntity);
            }
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 批量填写
     * @param fieldList 要批量填写的字段集合
     * @param selectRows 选中的行
     * @param entryEntity 表中的数据集合
     */
    private void batchFill(List<String> fieldList, int[] selectRows, DynamicObjectCollection entryEntity) {
        for (int index = 0; index < selectRows.length; index++) {
            for (String field : fieldList) {
                // A value is copied only when it is non-null and its text is still non-empty after
                // trimming; for example, a field left holding only spaces leaves the row's
                // existing value unchanged.
                if (getModel().getValue(field) != null && !HRStringUtils.isEmpty(getModel().getValue(field).toString())
                        && !HRStringUtils.isEmpty(getModel().getValue(field).toString().trim())) {
                    entryEntity.get(selectRows[index]).set(field, getModel().getValue(field));
                    // Each selectRows entry is a row index, used both to reach the row object and
                    // to refresh that single cell in the parent grid.
                    this.getView().getParentView().updateView(field, selectRows[index]);
                }
            }
        }
    }
}
