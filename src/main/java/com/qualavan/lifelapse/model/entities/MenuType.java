/*
 * Menu kinds with explicit ids. getMenuType indexes values(), so the ids 0 to 6 must keep matching
 * the declaration order.
 */
package com.qualavan.lifelapse.model.entities;

public enum MenuType {
    WB(0), EXP(1), TIMER(2), LOOP(3), GRID(4), GRID_CUSTOM(5), VISIBILITY(6);

    public int id;

    MenuType(int id) {
        this.id = id;
    }

    public static MenuType getMenuType(int id) {
        return MenuType.values()[id];
    }

    public static MenuType[] getMenuList() {
        return new MenuType[]{WB, EXP, TIMER, LOOP, GRID, GRID_CUSTOM, VISIBILITY};
    }
}
