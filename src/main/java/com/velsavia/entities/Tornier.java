/*
 * Holds a tornier's name and int text, with getters and no setters.
 */
package com.velsavia.entities;

public class Tornier
{
	private String name;
	private int text;

	public String getName() {
		return name;
	}

	public int getText() {
		return text;
	}
}
