/*
 * Grid sizes with a display name, an id and a list position. OFF sits at -1, so the selectable
 * list holds only SMALL (0) and NORMAL (1).
 */
package com.qualavan.lifelapse.model.entities;

public enum GridType {
    OFF("Off", 0, -1),
    SMALL("Small", 1, 0),
    NORMAL("Normal", 2,1);

    public String name;
    public int id;
    public int position;

    GridType(String name, int id, int position) {
        this.name = name;
        this.id = id;
        this.position = position;
    }

    /**
     * Indexes values(), so the ids must stay equal to the ordinals 0 to 2.
     */
    public static GridType getGridType(int id) {
        return GridType.values()[id];
    }

    /**
     * An unmatched position, such as -1 or 5, falls back to OFF.
     */
    public static GridType getGridTypeByPosition(int position) {
        if (position == SMALL.position) {
            return SMALL;
        } else if (position == NORMAL.position) {
            return NORMAL;
        }
        return OFF;
    }

    public static GridType[] getGridList() {
        return new GridType[]{SMALL, NORMAL};
    }
}
