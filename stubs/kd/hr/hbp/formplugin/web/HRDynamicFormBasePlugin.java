// Stand-in for the HR platform library's base class of form plugins (kd.hr.hbp.formplugin.web).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
