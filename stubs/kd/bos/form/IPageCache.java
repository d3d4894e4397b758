// Stand-in for the host platform's page cache of one view (kd.bos.form).
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
