// Stand-in for the base-service library's service factory (kd.sihc.soebs.business.servicehelper):
// one instance of each service class.
package kd.sihc.soebs.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            // created outside the map: a service's own static lookups may ask the factory again
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create service " + type.getName(), e);
            }
            Object prior = SERVICES.putIfAbsent(type, service);
            service = prior == null ? service : prior;
        }
        return type.cast(service);
    }
}
