/*
 * Empty class that SHDataChannel extends and hands to native connect.
 */
package com.torvato.foundation;

public class SHContext {
}
