/*
 * Declares a single no-argument action for callers to pass and invoke.
 */
package com.bramevan.autoearpickup.Interface;

public interface Callback {
    void invoke();
}
