/*
 * Holds permission name strings as constants in a nested class named permission.
 */
package com.j157945806.ojbk;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.j157945806.ojbk.permission.JPUSH_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
