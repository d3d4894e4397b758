// Stand-in for the HR platform library's base class of list plugins (kd.hr.hbp.formplugin.web).
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRDynamicListBasePlugin extends AbstractListPlugin {
}
