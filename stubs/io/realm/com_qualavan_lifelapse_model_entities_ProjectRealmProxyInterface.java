// Stand-in for Realm's generated proxy interface of Project (io.realm): the realmGet$/realmSet$ accessors the entity implements.
package io.realm;

import com.qualavan.lifelapse.model.entities.ProjectAudio;

/**
 * Pairs a getter with a setter for each of 20 properties; the two audio links are typed
 * ProjectAudio and example is a nullable Boolean.
 */
public interface com_qualavan_lifelapse_model_entities_ProjectRealmProxyInterface {
    String realmGet$adjustmentsData();
    int realmGet$aspectRatio();
    ProjectAudio realmGet$audio();
    int realmGet$cameraType();
    Boolean realmGet$example();
    ProjectAudio realmGet$externalAudio();
    int realmGet$filter();
    long realmGet$id();
    boolean realmGet$isBoomerang();
    String realmGet$name();
    String realmGet$notificationDayTime();
    String realmGet$notificationDaysId();
    String realmGet$notificationEndTime();
    String realmGet$notificationStartTime();
    int realmGet$notificationType();
    int realmGet$orientationType();
    int realmGet$speed();
    String realmGet$tiltData();
    int realmGet$timerType();
    int realmGet$type();
    void realmSet$adjustmentsData(String adjustmentsData);
    void realmSet$aspectRatio(int aspectRatio);
    void realmSet$audio(ProjectAudio audio);
    void realmSet$cameraType(int cameraType);
    void realmSet$example(Boolean example);
    void realmSet$externalAudio(ProjectAudio externalAudio);
    void realmSet$filter(int filter);
    void realmSet$id(long id);
    void realmSet$isBoomerang(boolean isBoomerang);
    void realmSet$name(String name);
    void realmSet$notificationDayTime(String notificationDayTime);
    void realmSet$notificationDaysId(String notificationDaysId);
    void realmSet$notificationEndTime(String notificationEndTime);
    void realmSet$notificationStartTime(String notificationStartTime);
    void realmSet$notificationType(int notificationType);
    void realmSet$orientationType(int orientationType);
    void realmSet$speed(int speed);
    void realmSet$tiltData(String tiltData);
    void realmSet$timerType(int timerType);
    void realmSet$type(int type);
}
