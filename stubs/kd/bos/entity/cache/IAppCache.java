// Stand-in for the host platform's application cache shared by all forms (kd.bos.entity.cache).
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
