// Stand-in for the base-service library's message template constants (kd.sihc.soebs.common.constants): the fields a message form holds.
package kd.sihc.soebs.common.constants;

public interface MsgTemplateConstants {

    /** 消息模板、通知方式（渠道编码，逗号分隔）、标题是否必填、邮件主题与三种正文 */
    String[] TEMPLATE_FIELDS = {"sendchannel", "thememustinput", "emailtheme", "emailtemplate", "smstemplate", "systemplate"};
}
