/*
 * Sorts Result2 statuses so that higher severity values come first.
 */
package de.obnefen.combox.connector.configuration.handler;

import de.obnefen.combox.connector.Result2;

import java.util.Comparator;

/**
 * Orders plugin states by descending severity.
 *
 */
final class SeverityComparator implements Comparator<Result2> {

    /**
     * Reverses the natural order: severities 3 and 1 give -1, so the 3 sorts ahead; equal
     * severities give 0.
     */
    public int compareSeverity(Result2 o1, Result2 o2) {
        int s1 = o1.getStatus().getSeverity();
        int s2 = o2.getStatus().getSeverity();
        if (s1 > s2) {
            return -1;
        } else if (s1 == s2) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int compare(Result2 o1, Result2 o2) {
        return compareSeverity(o1, o2);
    }

}
