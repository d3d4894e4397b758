package kd.sihc.soefam.formplugin.web.certificate;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 证照管理-查看证照登记插件基类
 */
public class CertificateRegViewBasePlugin extends AbstractFormPlugin {
}
