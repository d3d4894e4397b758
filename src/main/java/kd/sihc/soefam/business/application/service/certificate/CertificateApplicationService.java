package kd.sihc.soefam.business.application.service.certificate;

/**
 * 证照应用服务
 */
public class CertificateApplicationService {
}
