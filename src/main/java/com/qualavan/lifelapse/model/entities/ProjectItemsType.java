package com.qualavan.lifelapse.model.entities;

/**
 * Enumeration of project item types
 */
public enum ProjectItemsType {

    /**
     * No type
     */
    NONE,

    /**
     * Photo
     */
    PHOTO,

    /**
     * Video
     */
    VIDEO;

    /**
     * For the class to store data in the database, use the static int, the enum will be converted to id and vice versa on return
     *
     * @param type name of the item type
     * @return int type of the item
     */
    public static int getProjectItemsTypeId(String type) {
        // The database stores the ordinal: NONE is 0, PHOTO 1, VIDEO 2. Reordering or inserting
        // constants changes the meaning of stored values. An unknown name throws
        // IllegalArgumentException.
        return ProjectItemsType.valueOf(type).ordinal();
    }

    /**
     * Method converting int into a valid enum type
     *
     * @param type id
     * @return enum item type
     */
    public static ProjectItemsType getProjectItemsType(int type) {
        ProjectItemsType[] values = ProjectItemsType.values();
        // An id outside 0..2 throws ArrayIndexOutOfBoundsException.
        return values[type];
    }
}
