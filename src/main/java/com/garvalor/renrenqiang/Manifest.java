/*
 * Holds the custom permission name used for JPush messages.
 */
package com.garvalor.renrenqiang;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.garvalor.renrenqiang.permission.JPUSH_MESSAGE";
    }
}
