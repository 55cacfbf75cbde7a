// Stand-in for Realm's generated proxy interface of ProjectItem (io.realm): the realmGet$/realmSet$ accessors the entity implements.
package io.realm;

import java.util.Date;

public interface com_qualavan_lifelapse_model_entities_ProjectItemRealmProxyInterface {
    Date realmGet$createAt();
    String realmGet$cropParam();
    String realmGet$filePath();
    long realmGet$id();
    boolean realmGet$isImport();
    long realmGet$projectId();
    int realmGet$type();
    void realmSet$createAt(Date createAt);
    void realmSet$cropParam(String cropParam);
    void realmSet$filePath(String filePath);
    void realmSet$id(long id);
    void realmSet$isImport(boolean isImport);
    void realmSet$projectId(long projectId);
    void realmSet$type(int type);
}
