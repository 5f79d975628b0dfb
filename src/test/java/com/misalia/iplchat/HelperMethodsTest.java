/*
 * Checks detectCelebrationEvent, which takes the previous and new runs, wickets and overs as
 * strings and is expected to report a celebration only for two snapshots one ball apart.
 */
package com.misalia.iplchat;

import static com.misalia.iplchat.Utils.HelperMethods.detectCelebrationEvent;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperMethodsTest {

    @Test
    public void oneBallDecidesTheCelebration() {
        // Gains of 5 and 6 runs expect 4 and 6, a gain of 7 across the over change expects 6, a
        // wicket with no runs 15, a wicket with 4 runs 4, and 3 runs 0.
        assertEquals(4, detectCelebrationEvent("50", "55", "3", "3", "10.1", "10.2"));
        assertEquals(6, detectCelebrationEvent("50", "56", "3", "3", "10.1", "10.2"));
        assertEquals(6, detectCelebrationEvent("50", "57", "3", "3", "10.5", "11.0"));
        assertEquals(15, detectCelebrationEvent("50", "50", "3", "4", "3.0", "3.1"));
        assertEquals(4, detectCelebrationEvent("50", "54", "3", "4", "3.0", "3.1"));
        assertEquals(0, detectCelebrationEvent("50", "53", "3", "3", "10.1", "10.2"));
    }

    @Test
    public void noCelebrationWithoutTwoSnapshotsOneBallApart() {
        // An empty new snapshot, a two-ball gap and an unchanged over all give 0.
        assertEquals(0, detectCelebrationEvent("50", "", "3", "", "10.1", ""));
        assertEquals(0, detectCelebrationEvent("50", "54", "3", "3", "10.1", "10.3"));
        assertEquals(0, detectCelebrationEvent("50", "54", "3", "3", "10.2", "10.2"));
    }

}
