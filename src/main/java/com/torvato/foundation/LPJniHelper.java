/*
 * Declares an empty public class with no fields or methods.
 */
package com.torvato.foundation;

public  class LPJniHelper {
}
