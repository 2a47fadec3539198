/*
 * Launches the app, checks the start screen's text on llStart, and checks that tapping it leads to
 * LoginActivity.
 */
package com.mirilia.meijia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest extends AppDriver {

    @Test
    public void launcherShowsStartScreenAndTapOpensLogin() {
        StartActivity start = launch();
        assertEquals("美佳\n\n点击进入", text(start, R.id.llStart));
        next(tap(start, R.id.llStart), LoginActivity.class);
    }
}
