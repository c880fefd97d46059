/*
 * Stand-in for the phone's telephony service, which is a device and not here. A Robolectric
 * shadow of TelephonyManager whose private getITelephony hands out a telephony that implements
 * both the framework's ITelephony and the app's, so the services' own reflection reaches endCall.
 * endCall ends the call: the call state goes to idle, and the ended calls are counted.
 */
package com.bramevan.autoearpickup.stubs;

import android.telephony.TelephonyManager;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class ShadowTelephonyStandIn extends ShadowTelephonyManager
{
    /** The calls ended since the last test. */
    public static int endedCalls;

    @Implementation
    protected static com.android.internal.telephony.ITelephony getITelephony()
    {
        return (com.android.internal.telephony.ITelephony) Proxy.newProxyInstance(
                ShadowTelephonyStandIn.class.getClassLoader(),
                new Class<?>[] {com.android.internal.telephony.ITelephony.class,
                        com.bramevan.autoearpickup.Interface.ITelephony.class},
                (proxy, method, args) ->
                {
                    if (!method.getName().equals("endCall"))
                    {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    endedCalls++;
                    ShadowTelephonyManager phone = Shadow.extract(
                            RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
                    phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
                    return true;
                });
    }

    @Resetter
    public static void reset()
    {
        ShadowTelephonyManager.reset();
        endedCalls = 0;
    }
}
