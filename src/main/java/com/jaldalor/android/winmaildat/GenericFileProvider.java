/*
 * Subclasses the support-library FileProvider unchanged, giving the app its own provider type.
 */
package com.jaldalor.android.winmaildat;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
