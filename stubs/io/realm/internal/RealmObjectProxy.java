// Stand-in for Realm (io.realm.internal.RealmObjectProxy): the proxy type the entities test for; no entity of the in-memory store is a proxy.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
