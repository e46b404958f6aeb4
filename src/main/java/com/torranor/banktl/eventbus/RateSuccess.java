/*
 * Declares an empty class with no fields or methods, carrying no data at all.
 */
package com.torranor.banktl.eventbus;

public class RateSuccess {
}
