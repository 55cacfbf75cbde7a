// Stand-in for Realm (io.realm.RealmObject): base class of the stored entities; no members are called on it.
package io.realm;

public abstract class RealmObject {
}
