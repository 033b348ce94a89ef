/*
 * Deferred action performing an activity start once the guard allows.
 */
package com.velsavia.interfaces;

public interface HasActionStartActivity {
	void start();
}
