package com.qualavan.lifelapse.model.entities;

/**
 * Timer type when taking an image
 */
public enum TimerType {
    /**
     * Timer off
     */
    OFF("Off", 0),
    /**
     * Timer for 1/4 seconds
     */
    SECOND_0_25("1/4s", 250),
    /**
     * Timer for 1/2 seconds
     */
    SECOND_0_5("1/2s", 500),
    /**
     * Timer for 1 second
     */
    SECOND_1("1s", 1000),
    /**
     * Timer 2 seconds
     */
    SECOND_2("2s", 2 * 1000),
    /**
     * Timer 3 seconds
     */
    SECOND_3("3s", 3 * 1000),
    /**
     * Timer 4 seconds
     */
    SECOND_4("4s", 4 * 1000),
    /**
     * Timer 5 seconds
     */
    SECOND_5("5s", 5 * 1000),
    /**
     * Timer 6 seconds
     */
    SECOND_6("6s", 6 * 1000),
    /**
     * Timer 7 seconds
     */
    SECOND_7("7s", 7 * 1000),
    /**
     * Timer 8 seconds
     */
    SECOND_8("8s", 8 * 1000),
    /**
     * Timer 9 seconds
     */
    SECOND_9("9s", 9 * 1000),
    /**
     * Timer 10 seconds
     */
    SECOND_10("10s", 10 * 1000),
    /**
     * Timer 15 seconds
     */
    SECOND_15("15s", 15 * 1000),
    /**
     * Timer 20 seconds
     */
    SECOND_20("20s", 20 * 1000),
    /**
     * Timer 25 seconds
     */
    SECOND_25("25s", 25 * 1000),
    /**
     * Timer 30 seconds
     */
    SECOND_30("30s", 30 * 1000),
    /**
     * Timer 40 seconds
     */
    SECOND_40("40s", 40 * 1000),
    /**
     * Timer 45 seconds
     */
    SECOND_45("45s", 45 * 1000),
    /**
     * Timer 60 seconds
     */
    SECOND_60("60s", 60 * 1000);

    /**
     * This field is separate from Enum.name(). For SECOND_1, name() returns "SECOND_1" while this
     * field holds "1s".
     */
    public String name;
    /**
     * The delay in milliseconds, for example 2 * 1000 = 2000 for SECOND_2.
     */
    public int ms;

    TimerType(String name, int ms) {
        this.name = name;
        this.ms = ms;
    }

    /**
     * typeId is the ordinal, so OFF is 0 and SECOND_1 is 3. An out-of-range id throws
     * ArrayIndexOutOfBoundsException.
     */
    public static TimerType getTimerType(int typeId){
        TimerType[] types = TimerType.values();
        return types[typeId];
    }

    /**
     * The photo list skips the sub-second timers. A position in this array is not the ordinal:
     * SECOND_1 sits at index 1 here but has ordinal 3.
     */
    public static TimerType[] getPhotoTimerType() {
        return new TimerType[]{
                OFF,
                SECOND_1,
                SECOND_2,
                SECOND_3,
                SECOND_4,
                SECOND_5,
                SECOND_6,
                SECOND_7,
                SECOND_8,
                SECOND_9,
                SECOND_10,
                SECOND_15,
                SECOND_20,
                SECOND_25,
                SECOND_30,
                SECOND_40,
                SECOND_45,
                SECOND_60
        };
    }

    /**
     * The video list has no OFF entry and only covers 1/4s to 3s. A new array is built on every
     * call.
     */
    public static TimerType[] getVideoTimerType() {
        return new TimerType[]{
                SECOND_0_25,
                SECOND_0_5,
                SECOND_1,
                SECOND_2,
                SECOND_3
        };
    }
}
