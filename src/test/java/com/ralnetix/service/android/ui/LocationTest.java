/*
 * Checks the map choice on the request screen. For request 1001, whose customer has coordinates,
 * menu item 1006 shows RequestMapFragment, whose view text gives the name, the coordinates and the
 * zoom. For 1002 the screen stays on RequestViewFragment and shows a toast. Both tests reach the
 * request through RequestDetailTest's open, menu and shown.
 */
package com.ralnetix.service.android.ui;

import static com.ralnetix.service.android.ui.RequestDetailTest.menu;
import static com.ralnetix.service.android.ui.RequestDetailTest.open;
import static com.ralnetix.service.android.ui.RequestDetailTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralnetix.service.android.DeskServerCase;
import com.ralnetix.service.android.ui.preferences.RequestMapFragment;
import com.ralnetix.service.android.ui.preferences.RequestViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends DeskServerCase {

    @Test
    public void customerWithCoordinatesShowsMarkerAndCamera() {
        RequestContainer screen = open("1001");
        menu(screen, 1006);
        assertTrue(shown(screen) instanceof RequestMapFragment);
        // The map fragment's view is read as a TextView, so the marker and camera are checked as
        // lines of text.
        assertEquals("Ann Smith\n40.7484, -73.9857\nzoom 14.0",
                ((TextView) shown(screen).getView()).getText().toString());
    }

    @Test
    public void customerWithoutCoordinatesGivesToast() {
        RequestContainer screen = open("1002");
        menu(screen, 1006);
        // The request id appears in the message, and no fragment change follows the refusal.
        assertEquals("Request 1002 has no valid customer location.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen) instanceof RequestViewFragment);
    }
}
