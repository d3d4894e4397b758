// Stand-in for the host platform's base class of mobile form plugins (kd.bos.form.plugin).
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
