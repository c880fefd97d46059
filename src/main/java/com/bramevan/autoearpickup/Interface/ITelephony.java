/*
 * A Binder-style interface with one method, endCall, that returns a boolean.
 */
package com.bramevan.autoearpickup.Interface;

import android.os.IInterface;

public interface ITelephony extends IInterface {
    boolean endCall();
}
