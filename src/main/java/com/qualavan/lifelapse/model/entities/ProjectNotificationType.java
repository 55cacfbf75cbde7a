package com.qualavan.lifelapse.model.entities;

/**
 * An enumeration of various display options for a notice that a timelapse was created
 */
public enum ProjectNotificationType {
    /**
     * Don't show at all
     */
    NO,
    /**
     * Once an hour
     */
    HOURLY,
    /**
     * Once a day
     */
    DAILY;

    /**
     * For the class to store data in the database, use the static int, the enum will be converted to id and vice versa on return
     *
     * @param type name of the notification type
     * @return int type of the notification
     */
    public static int getProjectNotificationTypeId(String type) {
        // The database stores the ordinal: NO is 0, HOURLY 1, DAILY 2. Reordering constants
        // changes the meaning of saved settings. An unknown name throws IllegalArgumentException.
        return ProjectNotificationType.valueOf(type).ordinal();
    }

    /**
     * Method converting int into a valid enum type
     *
     * @param type id
     * @return enum notification type
     */
    public static ProjectNotificationType getProjectNotificationType(int type) {
        ProjectNotificationType[] values = ProjectNotificationType.values();
        // An id outside 0..2 throws ArrayIndexOutOfBoundsException.
        return values[type];
    }
}
