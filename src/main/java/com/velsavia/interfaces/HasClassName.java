/*
 * Exposes a class name, which BaseActivity puts into its log messages.
 */
package com.velsavia.interfaces;

public interface HasClassName {
	public String getClassName();
}
