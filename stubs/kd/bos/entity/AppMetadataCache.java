// Stand-in for the host platform's application metadata (kd.bos.entity), from the in-memory table
// bos_devportal_bizapp (rows with id and number); an app it does not list keeps its number as id.
package kd.bos.entity;

import java.util.List;

import host.Database;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        List<DynamicObject> apps = Database.load("bos_devportal_bizapp", new QFilter("number", "=", appNumber));
        return new AppInfo(apps.isEmpty() ? appNumber : apps.get(0).getString("id"), appNumber);
    }
}
