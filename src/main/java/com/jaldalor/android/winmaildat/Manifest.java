package com.jaldalor.android.winmaildat;

/* Wrapper class holding the C2D_MESSAGE permission name. */
public final class Manifest {
    /**
     * Nested class lets code write Manifest.permission.C2D_MESSAGE.
     */
    public final static class permission {
        public final static String C2D_MESSAGE = "com.jaldalor.android.winmaildat.permission.C2D_MESSAGE";
    }
}
