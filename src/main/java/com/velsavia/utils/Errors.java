/*
 * Holds error code constants; BadVersion is the boxed Integer zero.
 */
package com.velsavia.utils;

public class Errors {

	public static final Integer BadVersion = 0;
}
