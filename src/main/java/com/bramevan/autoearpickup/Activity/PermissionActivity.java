/*
 * Shows one switch per permission group (phone, accounts and microphone) and requests a group's
 * permissions when its switch is tapped. onCreate turns on the switches whose groups are already
 * fully granted. onRequestPermissionsResult sets each switch from the outcome of its request,
 * matched by request code. The button closes the activity, first showing a toast if any switch is
 * still off.
 */
package com.bramevan.autoearpickup.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevan.autoearpickup.R;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener
{
    private Switch switchPhone;
    private Switch switchContact;
    private Switch switchMicrophone;

    private TextView textViewPermission;
    private Button buttonPermission;

    /**
     * These codes match the case labels 1, 2 and 3 in onRequestPermissionsResult, so they must
     * change together.
     */
    final int requestCodePhone = 1;
    final int requestCodeContacts = 2;
    final int requestCodeMicrophone = 3;

    final String[] phonePermissions = new String[]
    {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.PROCESS_OUTGOING_CALLS
    };
    final String[] contactPermissions = new String[]
    {
        Manifest.permission.GET_ACCOUNTS
    };
    final String[] microphonePermissions = new String[]
    {
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * Counts the granted entries and returns true only when all of them are granted. For example,
     * two of three granted gives 2 != 3, which is false. An empty array gives 0 == 0, which is
     * true.
     */
    public boolean hasPermissions(Context context, String[] permissions)
    {
        int count = 0;
        for (String i: permissions)
        {
            int permissionCheck = ContextCompat.checkSelfPermission(context, i);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) count++;
        }
        return (count == permissions.length);
    }

    public void checkPermissionsAndFinish()
    {
        Context context = getApplicationContext();
        String text = getString(R.string.stringPermission);
        int duration = Toast.LENGTH_LONG;

        // Reads the switch states as last set, not the system. The activity finishes either way,
        // and the toast is only a warning.
        if (! switchPhone.isChecked() || ! switchContact.isChecked() || ! switchMicrophone.isChecked())
        {
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        PermissionActivity.this.finish();
    }

    /**
     * requestPermissions exists only from Marshmallow on; ActivityCompat answers from the
     * manifest's grants before it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View view)
    {
        // Tapping a switch flips it at once. The later permission result then sets it to the real
        // outcome, whichever way it was flipped.
        switch (view.getId())
        {
            default:
            break;

            case R.id.switchPhone:
                ActivityCompat.requestPermissions(this, phonePermissions, requestCodePhone);
            break;

            case R.id.switchContact:
                ActivityCompat.requestPermissions(this, contactPermissions, requestCodeContacts);
            break;

            case R.id.switchMicrophone:
                ActivityCompat.requestPermissions(this, microphonePermissions, requestCodeMicrophone);
            break;

            case R.id.buttonPermission:
                checkPermissionsAndFinish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        textViewPermission = (TextView)findViewById(R.id.textViewPermission);

        switchPhone = (Switch)findViewById(R.id.switchPhone);
        switchContact = (Switch)findViewById(R.id.switchContact);
        switchMicrophone = (Switch)findViewById(R.id.switchMicrophone);

        buttonPermission = (Button)findViewById(R.id.buttonPermission);

        switchPhone.setOnClickListener(this);
        switchContact.setOnClickListener(this);
        switchMicrophone.setOnClickListener(this);

        buttonPermission.setOnClickListener(this);

        boolean statusPhone = hasPermissions(this, phonePermissions);
        boolean statusContact = hasPermissions(this, contactPermissions);
        boolean statusMicrophone = hasPermissions(this, microphonePermissions);

        // This only turns switches on; a group that is not fully granted keeps the switch state
        // set in the layout.
        if (statusPhone) switchPhone.setChecked(true);
        if (statusContact) switchContact.setChecked(true);
        if (statusMicrophone) switchMicrophone.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1: // Phone

                // The phone switch follows the whole group. A cancelled request returns empty
                // arrays and leaves a switch off.
                if (hasPermissions(this, phonePermissions))
                {
                    switchPhone.setChecked(true);
                }

                else
                {
                    switchPhone.setChecked(false);
                }

                break;

            case 2: // Contact

                // Each of these two groups holds a single permission, so the first result stands
                // for the whole group.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    switchContact.setChecked(true);
                }

                else
                {
                    switchContact.setChecked(false);
                }

                break;

            case 3: // Microphone

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    switchMicrophone.setChecked(true);
                }

                else
                {
                    switchMicrophone.setChecked(false);
                }

                break;
        }
    }
}
