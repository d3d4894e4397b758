/*
 * Static-only wrapper that forwards each lookup, with the requested class unchanged, to the
 * ServiceFactory of the kd.sihc.soebs package.
 */
package kd.sihc.soefam.business.servicehelper;

/**
 * 服务工厂：每个服务类一个共享实例，由基础服务的工厂创建
 */
public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(type);
    }
}
