/*
 * Declares one no-argument callback, processOk, for implementers to run.
 */
package com.jaldalor.android.winmaildat;

public interface DialogOkCallback {
    public void processOk();
}
