/*
 * Sorts map entries with Integer keys by the keys' decimal strings, so that SubmitClickListener
 * can order the unanswered question positions before it picks one to scroll to.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import java.util.Comparator;
import java.util.Map;

class EntryKeyComparator implements Comparator {
    final SubmitClickListener submitClickListener;

    EntryKeyComparator(SubmitClickListener submitClickListener) {
        this.submitClickListener = submitClickListener;
    }

    @Override
    public int compare(Object e1, Object e2) {
        // This is a raw Comparator, so both arguments must be Map.Entry<Integer, Boolean> or the
        // casts fail.
        return compareKeys((Map.Entry<Integer, Boolean>)e1, (Map.Entry<Integer, Boolean>)e2);
    }

    // Keys are compared by their string form
    public int compareKeys(Map.Entry<Integer, Boolean> e1, Map.Entry<Integer, Boolean> e2) {
        // The order is by string, not by number: keys 9 and 10 compare as "9" and "10", and 10
        // sorts first because '1' comes before '9'.
        return e1.getKey().toString().compareTo(e2.getKey().toString());
    }
}
