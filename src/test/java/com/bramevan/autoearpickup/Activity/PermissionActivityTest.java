/*
 * Checks PermissionActivity's switches and its close button. The switches start from what is
 * already granted, a switch click requests its permission group under a request code, and the
 * results under codes 1 and 2 set the phone and contact switches. The close button shows the
 * stringPermission toast only while something is missing, and finishes either way.
 */
package com.bramevan.autoearpickup.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Switch;

import com.bramevan.autoearpickup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest
{
    @Test
    public void switchesRequestAndFollowTheGroups()
    {
        // With only the microphone granted, only the microphone switch starts on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Switch phone = screen.findViewById(R.id.switchPhone);
        Switch contact = screen.findViewById(R.id.switchContact);
        assertTrue(((Switch) screen.findViewById(R.id.switchMicrophone)).isChecked());
        assertFalse(phone.isChecked() || contact.isChecked());

        phone.performClick();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS}, request.requestedPermissions);
        // A denial leaves the switch off.
        screen.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(phone.isChecked());

        // Code 2 drives the contact switch; the permissions array can be null here, so only the
        // code and the grant results are used.
        screen.onRequestPermissionsResult(2, null, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(contact.isChecked());
        // An empty result, as when the request is cancelled, turns the switch back off.
        screen.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse("a cancelled request", contact.isChecked());

        screen.findViewById(R.id.buttonPermission).performClick();
        // Permissions are still missing, so the reminder toast shows before the screen closes.
        assertEquals(screen.getString(R.string.stringPermission), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void allGrantedClosesWithoutReminder()
    {
        // All five permissions that the switches cover are granted, so no toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        screen.findViewById(R.id.buttonPermission).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(screen.isFinishing());
    }
}
