/*
 * Checks how ResponseMapper.applyStatusActions turns one flat response map into a request's next
 * states and its approve and reject actions.
 */
package com.ralnetix.service.android.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.model.RequestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResponseMapperTest {

    @Test
    public void statusActionsPointAtListedStates() {
        // A LinkedHashMap keeps insertion order, so the next-state keys can be compared as text.
        // The expected [7, 8] shows that the action keys and the state with a null name are not
        // listed as states.
        Map<String, String> response = new LinkedHashMap<>();
        response.put("statusApprove", "7");
        response.put("7", "Approved");
        response.put("8", "Rejected");
        response.put("9", null);
        response.put("statusReject", "8");
        Request request = new Request("1003", new HashMap<>());
        ResponseMapper.applyStatusActions(response, request);
        assertEquals("[7, 8]", request.getNextStates().keySet().toString());
        assertEquals("Rejected", ((RequestState) request.getNextStates().get("8")).getName());
        // statusApprove's value, 7, is looked up among the listed states, so the action carries
        // both that id and the name Approved.
        assertEquals("7", request.getApproveAction().getId());
        assertEquals("Approved", request.getApproveAction().getName());
        assertEquals("8", request.getRejectAction().getId());

        // an action naming no listed state is null; no action entries leave the actions as they were
        response.put("statusReject", "5");
        ResponseMapper.applyStatusActions(response, request);
        assertNull(request.getRejectAction());
        Map<String, String> plain = new LinkedHashMap<>();
        plain.put("2", "In Progress");
        ResponseMapper.applyStatusActions(plain, request);
        // The next states are replaced, not merged: only 2 is left of the earlier 7 and 8.
        assertEquals("[2]", request.getNextStates().keySet().toString());
        assertEquals("7", request.getApproveAction().getId());
    }
}
