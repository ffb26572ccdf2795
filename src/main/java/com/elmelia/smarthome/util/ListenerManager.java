/*
 * Declares an empty class with no fields, methods or behaviour yet.
 */
package com.elmelia.smarthome.util;

public class ListenerManager {

}
