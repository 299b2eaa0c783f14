package com.norvefen.intervaltimer;

/**
 * One row of the timer lists: name, rounds (an integer string), total time and the warm-up,
 * round-break and cool-down sections with their time texts and reps flags.
 */
class TimerItem {
    String name;
    String rounds;
    String totalTime;
    boolean warmUpOn, roundBreakOn, coolDownOn;
    String warmUpText, roundBreakText, coolDownText;
    boolean warmUpReps, roundBreakReps, coolDownReps;

    /**
     * Arguments come in groups (three on flags, three texts, three reps flags), each in warm-up,
     * round-break, cool-down order. Same-typed neighbours compile when swapped, so keep this
     * order.
     */
    TimerItem(String name, String rounds, String totalTime,
              boolean warmUpOn, boolean roundBreakOn, boolean coolDownOn,
              String warmUpText, String roundBreakText, String coolDownText,
              boolean warmUpReps, boolean roundBreakReps, boolean coolDownReps) {
        this.name = name;
        // Stored as given; nothing here checks that it parses as an integer.
        this.rounds = rounds;
        this.totalTime = totalTime;
        this.warmUpOn = warmUpOn;
        this.roundBreakOn = roundBreakOn;
        this.coolDownOn = coolDownOn;
        this.warmUpText = warmUpText;
        this.roundBreakText = roundBreakText;
        this.coolDownText = coolDownText;
        this.warmUpReps = warmUpReps;
        this.roundBreakReps = roundBreakReps;
        this.coolDownReps = coolDownReps;
    }
}
