/*
 * Holds the app's custom permission name for receiving push messages.
 */
package com.brimenix.apps.brainpk;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.brimenix.apps.brainpk.permission.MIPUSH_RECEIVE";
    }
}
