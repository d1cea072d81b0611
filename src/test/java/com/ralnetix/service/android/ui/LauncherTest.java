package com.ralnetix.service.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void notConfiguredGoesToSettingsWithFailFlag() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.ralnetix.service.android.ui.Preferences.failMessage", false));
    }
}
