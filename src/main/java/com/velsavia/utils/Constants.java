/*
 * Holds shared names and values: intent extra keys, the mute preference key, the settings file
 * name, folder, separator and language key, and the seconds granted for extra time.
 */
package com.velsavia.utils;

public class Constants {
	public static final String isAnotherChance = "com.velsavia.mindo.isAnotherChance";
	public static final String setBuyMessage = "com.velsavia.mindo.isBuyMessage";
	public static final int extraTimeInSeconds = 10; //how many seconds are granted when buying extra time
	public static final String isMute = "isMute";
	public static final String settingsFilename = "settings.txt";
	public static final String settingsFilePath = "/mindo/";
	public static final String settingsKeyValueSplitter = "=";
	public static final String LanguageToken = "Language";
}
