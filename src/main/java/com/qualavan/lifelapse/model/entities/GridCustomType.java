/*
 * Custom grid modes, each with a display name, an id and a list position. CUSTOM_OFF has position
 * -1, so it is left out of the selectable list.
 */
package com.qualavan.lifelapse.model.entities;

public enum GridCustomType {
    CUSTOM_OFF("Off", 0, -1),
    CUSTOM("Custom", 1, 0),
    CUSTOM_POINTER("CustomPointer", 2, 1);

    public String name;
    public int id;
    public int position;

    GridCustomType(String name, int id, int position) {
        this.name = name;
        this.id = id;
        this.position = position;
    }

    /**
     * Indexes values(), so this only matches the declared ids while they stay 0, 1, 2 in
     * declaration order.
     */
    public static GridCustomType getGridType(int id) {
        return GridCustomType.values()[id];
    }

    /**
     * Any position other than 0 or 1, for example -1, gives CUSTOM_OFF.
     */
    public static GridCustomType getGridTypeByPosition(int position) {
        if (position == CUSTOM.position) {
            return CUSTOM;
        } else if (position == CUSTOM_POINTER.position) {
            return CUSTOM_POINTER;
        }
        return CUSTOM_OFF;
    }

    public static GridCustomType[] getGridList() {
        return new GridCustomType[]{CUSTOM, CUSTOM_POINTER};
    }
}
