package com.norvefen.intervaltimer;

/**
 * One interval or template row: name, time as "HH:MM:SS", colour index into
 * ThemeLists.colorChoices, reps mode and midpoint flag.
 */
class IntervalItem {
    /**
     * Unlike IntervalData the fields can change; the time is text, so duration sorting parses it
     * back to seconds.
     */
    String name;
    String time;
    int color;
    boolean repsMode;
    boolean midpoint;

    IntervalItem(String name, String time, int color, boolean repsMode, boolean midpoint) {
        this.name = name;
        this.time = time;
        this.color = color;
        this.repsMode = repsMode;
        this.midpoint = midpoint;
    }
}
