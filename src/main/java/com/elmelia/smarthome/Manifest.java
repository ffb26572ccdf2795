/*
 * Holds the custom permission string used for push messages.
 */
package com.elmelia.smarthome;

public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="com.elmelia.smarthome.permission.JPUSH_MESSAGE";
    } 
}
