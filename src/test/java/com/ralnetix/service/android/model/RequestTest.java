/*
 * Unit tests of Request's derived checks, built from plain maps without a server. The request
 * helper takes alternating keys and values, so each rule gets only the entries it reads: required
 * custom fields, customer coordinates and the type code.
 */
package com.ralnetix.service.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnetix.service.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Reads keysAndValues in pairs. An odd count throws ArrayIndexOutOfBoundsException on the last
     * key, and a repeated key keeps its last value.
     */
    private static Request request(String... keysAndValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
        return new Request("1", values);
    }

    @Test
    public void requiredCustomFieldsMustHaveValues() {
        // A field is required when customNreqd is true in any case; then customNvalue must be
        // present and not blank. The numbering reaches custom10, and no entries at all pass.
        assertTrue(request().hasCompleteCustomFields());
        assertTrue(request("custom1reqd", "true", "custom1value", "Medium", "custom2reqd", "false").hasCompleteCustomFields());
        assertTrue(request("custom4reqd", "TRUE", "custom4value", "x").hasCompleteCustomFields());
        assertFalse(request("custom1reqd", "true", "custom1value", "Medium",
                "custom3reqd", "true", "custom3value", " ").hasCompleteCustomFields());
        assertFalse(request("custom2reqd", "true").hasCompleteCustomFields());
        assertFalse(request("custom10reqd", "true", "custom10value", "").hasCompleteCustomFields());
    }

    @Test
    public void locationNeedsBothCoordinatesInRange() {
        // Both coordinates must parse to numbers within -90..90 and -180..180, ends included. For
        // example, 90.01 fails on latitude and -180.5 on longitude. A missing, blank, non-numeric
        // or NaN value fails as well.
        assertTrue(request("customerLat", "40.7484", "customerLon", "-73.9857").hasValidLocation());
        assertTrue(request("customerLat", "-90", "customerLon", "180").hasValidLocation());
        assertFalse(request("customerLat", "90.01", "customerLon", "0").hasValidLocation());
        assertFalse(request("customerLat", "0", "customerLon", "-180.5").hasValidLocation());
        assertFalse(request("customerLat", "40.7").hasValidLocation());
        assertFalse(request("customerLat", " ", "customerLon", "1").hasValidLocation());
        assertFalse(request("customerLat", "north", "customerLon", "1").hasValidLocation());
        assertFalse(request("customerLat", "NaN", "customerLon", "1").hasValidLocation());
    }

    @Test
    public void typeGivesProcessNameAndIcon() {
        // Each type code maps to a process name and an icon. 4000, an unknown code and no type at
        // all fall back to the incident ones.
        String[] types = {"1000", "2000", "3000", "7000", "9000", "4000", "x"};
        int[] names = {R.string.process_incident, R.string.process_problem, R.string.process_changeRequest,
                R.string.process_serviceRequest, R.string.process_deployTask, R.string.process_incident, R.string.process_incident};
        int[] icons = {R.drawable.p_i, R.drawable.p_p, R.drawable.p_c, R.drawable.p_r, R.drawable.p_d, R.drawable.p_i, R.drawable.p_i};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], names[i], request("type", types[i]).getProcessNameResId());
            assertEquals(types[i], icons[i], request("type", types[i]).getProcessIconResId());
        }
        assertEquals(R.drawable.p_i, request().getProcessIconResId());
    }
}
