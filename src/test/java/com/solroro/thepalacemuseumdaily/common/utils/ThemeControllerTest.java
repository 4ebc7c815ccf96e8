/*
 * Under a night system setting, AUTO gives the DARK theme. Each changeToNextState() call without
 * an argument moves AUTO to WHITE, WHITE to DARK, and DARK back to AUTO. The state is stored by
 * name under "theme_state".
 */
package com.solroro.thepalacemuseumdaily.common.utils;

import static org.junit.Assert.assertEquals;

import com.evlalor.common.manager.SharePreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThemeControllerTest {

    @Test
    @Config(qualifiers = "night")
    public void stateCycleIsKeptAndFollowsTheSystem() {
        ThemeController tc = ThemeController.get();
        // Setting AUTO explicitly gives a known start state.
        tc.changeToNextState(ThemeController.State.AUTO);
        assertEquals(ThemeController.Theme.DARK, tc.getTheme());

        tc.changeToNextState();
        assertEquals(ThemeController.State.WHITE, tc.getState());
        assertEquals(ThemeController.Theme.WHITE, tc.getTheme());
        tc.changeToNextState();
        assertEquals(ThemeController.State.DARK, tc.getState());
        // The state is stored under "theme_state" by its enum name.
        assertEquals("DARK", SharePreferenceManager.get("theme_state", ""));
        tc.changeToNextState();
        assertEquals(ThemeController.State.AUTO, tc.getState());
    }
}
