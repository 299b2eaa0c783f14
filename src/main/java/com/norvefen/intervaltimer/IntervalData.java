package com.norvefen.intervaltimer;

/**
 * Stored values of one section or interval, kept while a timer is copied, moved or restored.
 */
class IntervalData {
    final String title;
    /**
     * All fields are final, so a changed interval needs a new instance.
     */
    final long time;
    final int colorId;
    final boolean repsMode;
    final boolean midpoint;

    IntervalData(String title, long time, int colorId, boolean repsMode, boolean midpoint) {
        this.title = title;
        this.time = time;
        this.colorId = colorId;
        this.repsMode = repsMode;
        this.midpoint = midpoint;
    }
}
