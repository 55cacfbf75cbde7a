/*
 * Persists one project as a Realm object and converts between its stored form and typed values.
 * Enum choices are stored as ints and mapped back on read, tilt and adjustment settings are stored
 * as JSON text through Gson, and the notification days and day time are stored as delimited
 * strings. Every public accessor goes through the realmGet$/realmSet$ pair, while the item count
 * and list preview live only in memory. The primary-key id is the project's identity for equals,
 * hashCode and updateData.
 */
package com.qualavan.lifelapse.model.entities;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.qualavan.lifelapse.model.store.sp.LastProjectLog;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_qualavan_lifelapse_model_entities_ProjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

public class Project extends RealmObject implements com_qualavan_lifelapse_model_entities_ProjectRealmProxyInterface {

    /**
     * Holds the same text as the notificationType field's name, so the two must change together
     * for the column name to stay valid.
     */
    public static final String DB_COLUMN_PROJECT_NOTIFICATION_TYPE = "notificationType";

    /**
     * Primary key. equals and hashCode compare only this value, so two instances with the same id
     * count as the same project.
     */
    @PrimaryKey private long id;
    private String name;
    /**
     * These ints hold ordinals or ids that the getters turn back into enums. Reordering or
     * removing enum constants changes the meaning of stored values, and an out-of-range value
     * throws when it is read.
     */
    private int type;
    private int timerType;
    private int notificationType;
    private int cameraType;
    private int orientationType;
    private int filter;
    private int aspectRatio;
    private int speed;
    private boolean isBoomerang;
    /**
     * audio gets a default in both constructors; externalAudio and example start as null.
     */
    private ProjectAudio audio;
    private ProjectAudio externalAudio;
    private Boolean example;
    /**
     * JSON text for TiltParams and Adjustments. Null means nothing has been set, and the typed
     * getters then return null.
     */
    private String tiltData;
    private String adjustmentsData;

    private String notificationStartTime;
    private String notificationEndTime;
    private String notificationDaysId;
    private String notificationDayTime;

    //Not saved fields
    @Ignore private int itemCount;
    @Ignore private Bitmap listPreview;

    /**
     * Gives every persisted field a defined default, so a new project can be saved without further
     * setup. The proxy check runs first, so a proxy instance has its object context before any
     * field is assigned.
     */
    public Project() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name("New project");
        realmSet$type(ProjectItemsType.getProjectItemsTypeId(ProjectItemsType.NONE.name()));
        realmSet$timerType(TimerType.OFF.ordinal());
        realmSet$notificationType(ProjectNotificationType.NO.ordinal());
        realmSet$cameraType(CameraType.BACK.ordinal());
        realmSet$orientationType(OrientationType.ORIENTATION_LANDSCAPE_NORMAL.ordinal());
        realmSet$filter(Filter.Original.ordinal());
        realmSet$aspectRatio(AspectRatio.original.ordinal());
        // The default speed. Neither this constructor nor setSpeed checks its range.
        realmSet$speed(45);
        realmSet$isBoomerang(false);
        // getType() reads back the type stored above as NONE, so this call must stay after that
        // assignment; only a VIDEO type would get original audio.
        realmSet$audio(getType() == ProjectItemsType.VIDEO ? ProjectAudio.getOriginal() : ProjectAudio.getNone());
        realmSet$externalAudio(null);
        realmSet$tiltData(null);
        realmSet$example(null);
        // These start empty, not null, because the notification-day getters call isEmpty() on the
        // stored strings.
        realmSet$notificationStartTime("");
        realmSet$notificationEndTime("");
        realmSet$notificationDaysId("");
        realmSet$notificationDayTime("");
        realmSet$adjustmentsData(null);

        itemCount = 0;
        listPreview = null;
    }

    /**
     * Sets the same defaults as the no-argument constructor, then the given id; a change to one
     * list of defaults must be repeated in the other.
     */
    public Project(long id) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name("New project");
        realmSet$type(ProjectItemsType.getProjectItemsTypeId(ProjectItemsType.NONE.name()));
        realmSet$timerType(TimerType.OFF.ordinal());
        realmSet$notificationType(ProjectNotificationType.NO.ordinal());
        realmSet$cameraType(CameraType.BACK.ordinal());
        realmSet$orientationType(OrientationType.ORIENTATION_LANDSCAPE_NORMAL.ordinal());
        realmSet$filter(Filter.Original.ordinal());
        realmSet$aspectRatio(AspectRatio.original.ordinal());
        realmSet$speed(45);
        realmSet$isBoomerang(false);
        realmSet$audio(getType() == ProjectItemsType.VIDEO ? ProjectAudio.getOriginal() : ProjectAudio.getNone());
        realmSet$externalAudio(null);
        realmSet$tiltData(null);
        realmSet$example(null);
        realmSet$notificationStartTime("");
        realmSet$notificationEndTime("");
        realmSet$notificationDaysId("");
        realmSet$notificationDayTime("");
        realmSet$adjustmentsData(null);

        itemCount = 0;
        listPreview = null;
        realmSet$id(id);
    }

    /**
     * Each call parses the JSON with a new Gson instance, so it returns a separate object, and
     * changes to that object are not stored until setTilt is called.
     */
    public TiltParams getTilt() {
        if (getTiltData() == null) {
            return null;
        }

        return new Gson().fromJson(getTiltData(), TiltParams.class);
    }

    /**
     * A null argument is stored as the JSON text "null", not as a null field, so getTiltData is
     * then non-null while getTilt still returns null.
     */
    public void setTilt(TiltParams tiltParams) {
        setTiltData(new Gson().toJson(tiltParams));
    }

    /**
     * Follows the same scheme as getTilt, reading the adjustments JSON through the accessor.
     */
    public Adjustments getAdjustments() {
        if (realmGet$adjustmentsData() == null) {
            return null;
        }

        return new Gson().fromJson(realmGet$adjustmentsData(), Adjustments.class);
    }

    /**
     * As with setTilt, a null argument stores the text "null".
     */
    public void setAdjustments(Adjustments adjustments) {
        realmSet$adjustmentsData(new Gson().toJson(adjustments));
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public ProjectItemsType getType() {
        return ProjectItemsType.getProjectItemsType(realmGet$type());
    }

    public void setType(ProjectItemsType type) {
        realmSet$type(ProjectItemsType.getProjectItemsTypeId(type.name()));
    }

    /**
     * Indexes TimerType.values() directly, so a stored value out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public TimerType getTimerType() {
        return TimerType.values()[realmGet$timerType()];
    }

    public void setTimerType(TimerType timerType) {
        realmSet$timerType(timerType.ordinal());
    }

    public ProjectNotificationType getNotificationType() {
        return ProjectNotificationType.getProjectNotificationType(realmGet$notificationType());
    }

    public void setNotificationType(ProjectNotificationType notificationType) {
        realmSet$notificationType(notificationType.ordinal());
    }

    public CameraType getCameraType() {
        return CameraType.getCameraType(realmGet$cameraType());
    }

    public void setCameraType(CameraType cameraType) {
        realmSet$cameraType(cameraType.ordinal());
    }

    public OrientationType getOrientationType() {
        return OrientationType.getOrientationType(realmGet$orientationType());
    }

    public void setOrientationType(OrientationType orientationType) {
        realmSet$orientationType(orientationType.ordinal());
    }

    /**
     * setFilter stores filter.ordinal(), so Filter's companion lookup must use the same numbering.
     */
    public Filter getFilter() {
        return Filter.Companion.getFilter(realmGet$filter());
    }

    /**
     * Besides the ordinal, it records the filter's display name in LastProjectLog. updateData
     * writes the field directly and records nothing.
     */
    public void setFilter(Filter filter) {
        realmSet$filter(filter.ordinal());
        LastProjectLog.INSTANCE.setSelectedFilter(filter.getDisplayName());
    }

    public AspectRatio getAspectRatio() {
        return AspectRatio.getAspectRatioType(realmGet$aspectRatio());
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        realmSet$aspectRatio(aspectRatio.ordinal());
    }

    public int getSpeed() {
        return realmGet$speed();
    }

    public void setSpeed(int speed) {
        realmSet$speed(speed);
    }

    public String getNotificationStartTime() {
        return realmGet$notificationStartTime();
    }

    public void setNotificationStartTime(String notificationStartTime) {
        realmSet$notificationStartTime(notificationStartTime);
    }

    public String getTiltData() {
        return realmGet$tiltData();
    }

    public void setTiltData(String tiltData) {
        realmSet$tiltData(tiltData);
    }

    public String getNotificationEndTime() {
        return realmGet$notificationEndTime();
    }

    public void setNotificationEndTime(String notificationEndTime) {
        realmSet$notificationEndTime(notificationEndTime);
    }

    /**
     * True for either landscape orientation and false for both portrait ones. The constructors
     * default to landscape normal, so a new project reports true.
     */
    public Boolean isHorizontal() {
        return realmGet$orientationType() == OrientationType.ORIENTATION_LANDSCAPE_NORMAL.ordinal() ||
                realmGet$orientationType() == OrientationType.ORIENTATION_LANDSCAPE_INVERTED.ordinal();
    }

    /**
     * Compares the raw stored int with PHOTO's id instead of first mapping the int to an enum.
     */
    public Boolean isPhotoProject() {
        return realmGet$type() == ProjectItemsType.getProjectItemsTypeId(ProjectItemsType.PHOTO.name());
    }

    /**
     * Parses the comma-separated ids, so "1,3,5" gives [1, 3, 5]. The empty check matters because
     * splitting "" yields one empty part, and Integer.valueOf would throw NumberFormatException on
     * it; a non-integer part throws the same exception.
     */
    public ArrayList<Integer> getNotificationDaysId() {
        ArrayList<Integer> daysId = new ArrayList<>();
        if (!realmGet$notificationDaysId().isEmpty()) {
            String[] dayIdParts = realmGet$notificationDaysId().split(",");
            for (int j = 0; j < dayIdParts.length; j++) {
                daysId.add(Integer.valueOf(dayIdParts[j]));
            }
        }
        return daysId;
    }

    /**
     * Appends each id plus a comma, then drops the last comma: {1, 3, 5} builds "1,3,5," and
     * stores "1,3,5". An empty array stores "", which reads back as an empty list, and a null
     * element throws at intValue().
     */
    public void setNotificationDaysId(Integer[] notificationDaysId) {
        String result = "";
        for (int i = 0, length = notificationDaysId.length; i < length; i++) {
            result += notificationDaysId[i].intValue() + ",";

        }
        if (!result.isEmpty()) {
            result = result.substring(0, result.length() - 1);
        }
        realmSet$notificationDaysId(result);
    }

    /**
     * Splits on colons, so "08:30" gives ["08", "30"]. The empty check returns a zero-length
     * array, where split would have returned one empty element.
     */
    public String[] getNotificationDayTime() {
        if (realmGet$notificationDayTime().isEmpty()) {
            return new String[]{};
        }
        return realmGet$notificationDayTime().split(":");
    }

    public void setNotificationDayTime(String notificationDayTime) {
        realmSet$notificationDayTime(notificationDayTime);
    }

    public ProjectAudio getAudio() {
        return realmGet$audio();
    }

    /**
     * Also records audio.getName() in LastProjectLog, so a null argument is stored first and then
     * throws NullPointerException.
     */
    public void setAudio(ProjectAudio audio) {
        realmSet$audio(audio);
        LastProjectLog.INSTANCE.setAddedMusic(audio.getName());
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public Bitmap getListPreview() {
        return listPreview;
    }

    public void setListPreview(Bitmap listPreview) {
        this.listPreview = listPreview;
    }

    /**
     * Returns the raw comma-separated text built by setNotificationDaysId, unparsed, so that
     * updateData can copy it unchanged.
     */
    public String getNotificationDaysIdString() {
        return realmGet$notificationDaysId();
    }

    /**
     * Although private, it can be called on another Project inside this class, which is how
     * updateData reads the raw day-time text.
     */
    private String getNotificationDayTimeString() {
        return realmGet$notificationDayTime();
    }

    public boolean isBoomerang() {
        return realmGet$isBoomerang();
    }

    public void setBoomerang(boolean boomerang) {
        realmSet$isBoomerang(boomerang);
    }

    //For update in Realm data base
    public void updateData(Project project) {
        // Copies every persisted field, the id included, plus the in-memory count and preview, so
        // afterwards this instance equals the source. It writes through realmSet$, so the
        // LastProjectLog calls in setFilter and setAudio do not run, and each enum-backed field of
        // the source must hold a valid value.
        realmSet$id(project.getId());
        realmSet$name(project.getName());
        // The type is written as getType().ordinal(), while the constructors and setType store
        // getProjectItemsTypeId of the name; any change to that id scheme must be matched here.
        realmSet$type(project.getType().ordinal());
        realmSet$timerType(project.getTimerType().ordinal());
        realmSet$notificationType(project.getNotificationType().ordinal());
        realmSet$cameraType(project.getCameraType().ordinal());
        realmSet$orientationType(project.getOrientationType().ordinal());
        realmSet$filter(project.getFilter().ordinal());
        realmSet$aspectRatio(project.getAspectRatio().ordinal());
        realmSet$speed(project.getSpeed());
        realmSet$audio(project.getAudio());
        realmSet$notificationStartTime(project.getNotificationStartTime());
        realmSet$notificationEndTime(project.getNotificationEndTime());
        realmSet$notificationDaysId(project.getNotificationDaysIdString());
        realmSet$notificationDayTime(project.getNotificationDayTimeString());
        itemCount = project.itemCount;
        listPreview = project.listPreview;
        realmSet$isBoomerang(project.isBoomerang());
        realmSet$externalAudio(project.getExternalAudio());
        realmSet$example(project.getExample());
        realmSet$tiltData(project.getTiltData());
        realmSet$adjustmentsData(project.realmGet$adjustmentsData());
    }

    /**
     * Projects with the same id are equal, whatever their other fields hold. Any other object is
     * compared through the superclass equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Project) {
            return ((Project) o).getId() == realmGet$id();
        }

        return super.equals(o);
    }

    /**
     * Folds the 64-bit id into an int the way Long.hashCode does, which keeps it consistent with
     * equals. For example, id 5 gives 5, and id 0x100000002 gives 2 ^ 1 = 3.
     */
    @Override
    public int hashCode() {
        long id = realmGet$id();
        return (int) (id ^ (id >>> 32));
    }

    public ProjectAudio getExternalAudio() {
        return realmGet$externalAudio();
    }

    public void setExternalAudio(ProjectAudio externalAudio) {
        realmSet$externalAudio(externalAudio);
    }

    public Boolean getExample() {
        return realmGet$example();
    }

    public void setExample(Boolean example) {
        realmSet$example(example);
    }

    /**
     * Plain field accessors for the Realm proxy interface; every public getter and setter above
     * reads and writes persisted fields through this pair.
     */
    @Override
    public String realmGet$adjustmentsData() {
        return adjustmentsData;
    }

    @Override
    public int realmGet$aspectRatio() {
        return aspectRatio;
    }

    @Override
    public ProjectAudio realmGet$audio() {
        return audio;
    }

    @Override
    public int realmGet$cameraType() {
        return cameraType;
    }

    @Override
    public Boolean realmGet$example() {
        return example;
    }

    @Override
    public ProjectAudio realmGet$externalAudio() {
        return externalAudio;
    }

    @Override
    public int realmGet$filter() {
        return filter;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isBoomerang() {
        return isBoomerang;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$notificationDayTime() {
        return notificationDayTime;
    }

    @Override
    public String realmGet$notificationDaysId() {
        return notificationDaysId;
    }

    @Override
    public String realmGet$notificationEndTime() {
        return notificationEndTime;
    }

    @Override
    public String realmGet$notificationStartTime() {
        return notificationStartTime;
    }

    @Override
    public int realmGet$notificationType() {
        return notificationType;
    }

    @Override
    public int realmGet$orientationType() {
        return orientationType;
    }

    @Override
    public int realmGet$speed() {
        return speed;
    }

    @Override
    public String realmGet$tiltData() {
        return tiltData;
    }

    @Override
    public int realmGet$timerType() {
        return timerType;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$adjustmentsData(String adjustmentsData) {
        this.adjustmentsData = adjustmentsData;
    }

    @Override
    public void realmSet$aspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void realmSet$audio(ProjectAudio audio) {
        this.audio = audio;
    }

    @Override
    public void realmSet$cameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    @Override
    public void realmSet$example(Boolean example) {
        this.example = example;
    }

    @Override
    public void realmSet$externalAudio(ProjectAudio externalAudio) {
        this.externalAudio = externalAudio;
    }

    @Override
    public void realmSet$filter(int filter) {
        this.filter = filter;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isBoomerang(boolean isBoomerang) {
        this.isBoomerang = isBoomerang;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$notificationDayTime(String notificationDayTime) {
        this.notificationDayTime = notificationDayTime;
    }

    @Override
    public void realmSet$notificationDaysId(String notificationDaysId) {
        this.notificationDaysId = notificationDaysId;
    }

    @Override
    public void realmSet$notificationEndTime(String notificationEndTime) {
        this.notificationEndTime = notificationEndTime;
    }

    @Override
    public void realmSet$notificationStartTime(String notificationStartTime) {
        this.notificationStartTime = notificationStartTime;
    }

    @Override
    public void realmSet$notificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public void realmSet$orientationType(int orientationType) {
        this.orientationType = orientationType;
    }

    @Override
    public void realmSet$speed(int speed) {
        this.speed = speed;
    }

    @Override
    public void realmSet$tiltData(String tiltData) {
        this.tiltData = tiltData;
    }

    @Override
    public void realmSet$timerType(int timerType) {
        this.timerType = timerType;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
