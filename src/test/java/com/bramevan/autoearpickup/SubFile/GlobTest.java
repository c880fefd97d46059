/*
 * Checks that Glob reads its flags from the shared preferences file named after the package: first
 * the unset defaults the test expects (false and 1), then the values it writes itself.
 */
package com.bramevan.autoearpickup.SubFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobTest
{
    @Test
    public void flagsReadThePackagePreferences()
    {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Glob.getBoolPref(app, "donate"));
        assertEquals(1, Glob.getPref(app, "count"));
        // Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the reads below already see
        // donate true and count 5.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("donate", true).putInt("count", 5).commit();
        assertTrue(Glob.getBoolPref(app, "donate"));
        assertEquals(5, Glob.getPref(app, "count"));
    }
}
