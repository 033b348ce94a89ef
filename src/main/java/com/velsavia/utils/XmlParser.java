/*
 * Declares a class that has no fields or methods.
 */
package com.velsavia.utils;

public class XmlParser {
    	
}
