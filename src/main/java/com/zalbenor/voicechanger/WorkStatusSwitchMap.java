/*
 * Fills an array indexed by WorkStatus ordinal with case numbers: 1 for NONE and 2 for RECORDING.
 * Any other constant keeps 0, and if a constant is missing, its slot is skipped.
 */
package com.zalbenor.voicechanger;

// Ordinal lookup table for switches over MainActivity.WorkStatus.
class WorkStatusSwitchMap {
    static final int[] caseByOrdinal = new int[MainActivity.WorkStatus.values().length];

    static {
        try {
            caseByOrdinal[MainActivity.WorkStatus.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            caseByOrdinal[MainActivity.WorkStatus.RECORDING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
