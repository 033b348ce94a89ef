/*
 * Reads a user's profile and game statistics from a pull parser that sits on a "profile" element.
 * Each child element name is dispatched to a reader that stores the value in a field. Nested
 * "statistics" children go through a second dispatch loop in statistics(), and unknown names are
 * passed to skip(). Parsing and the core getters are synchronized on the instance, so those
 * getters wait until a running parse finishes. level() and setLevel record the previous level,
 * which lets newLevelReached compare the newest level with the one before it.
 */
package com.velsavia.entities;

import com.facebook.model.GraphUser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Profile extends XmlSource {

	/**
	 * userId, userName and the other boxed fields stay null until their element is parsed or a
	 * setter runs. Subclasses read these protected fields directly.
	 */
	protected Long userId;

	protected String userName;

	protected String userProfileUrl;

	protected String uniqueId;

	/**
	 * Starts at -1 rather than null, so decCredits on a fresh profile works from -1, e.g.
	 * decCredits(10) leaves -11.
	 */
	protected Integer userCredits = -1;

	protected Integer lifes;

	protected Integer minutesToUnlock;

	/**
	 * Only setFacebookUser sets this field; parseXml never touches it.
	 */
	protected GraphUser facebookUser;

	private int gamesPlayed;

	private int level;
	
	/**
	 * Holds the level that was current before the latest level() or setLevel call. It stays 0
	 * until a second level value arrives.
	 */
	private int lastLevel;

	private Double avgAnswerTime;

	/**
	 * Taken from the unit attribute of the avgAnswerTime element, or null when the attribute is
	 * absent.
	 */
	private String avgAnswerTimeUnit;

	private int successRate;

	private String successRateUnit;

	private int winsInRow;

	private int wins;
	
	public String getUserProfileUrl() {
		return userProfileUrl;
	}

	public void setUserProfileUrl(String userProfileUrl) {
		this.userProfileUrl = userProfileUrl;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getSuccessRateUnit() {
		return successRateUnit;
	}

	public void setSuccessRateUnit(String successRateUnit) {
		this.successRateUnit = successRateUnit;
	}

	public String getAvgAnswerTimeUnit() {
		return avgAnswerTimeUnit;
	}

	public void setAvgAnswerTimeUnit(String avgAnswerTimeUnit) {
		this.avgAnswerTimeUnit = avgAnswerTimeUnit;
	}

	public int getGamesPlayed() {
		return gamesPlayed;
	}

	public void setGamesPlayed(int gamesPlayed) {
		this.gamesPlayed = gamesPlayed;
	}

	public int getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(int successRate) {
		this.successRate = successRate;
	}

	public int getWinsInRow() {
		return winsInRow;
	}

	public void setWinsInRow(int winsInRow) {
		this.winsInRow = winsInRow;
	}

	public Double getAvgAnswerTime() {
		return avgAnswerTime;
	}

	public void setAvgAnswerTime(Double avgAnswerTime) {
		this.avgAnswerTime = avgAnswerTime;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserCredits(Integer userCredits) {
		this.userCredits = userCredits;
	}

	public void setLifes(Integer lifes) {
		this.lifes = lifes;
	}

	public void setMinutesToUnlock(Integer minutesToUnlock) {
		this.minutesToUnlock = minutesToUnlock;
	}
	
	@Override
	protected synchronized void parseXml() throws XmlPullParserException, IOException {
		// The parser must be on the "profile" start tag, or require throws before any field
		// changes.
		parser.require(XmlPullParser.START_TAG, ns, "profile");
		// The loop runs until an END_TAG and passes over whitespace and other events that are not
		// start tags.
		while (parser.next() != XmlPullParser.END_TAG) 
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("userId")) 
			{
				readUserId();
			} 
			else if (name.equals("uniqueId")) 
			{
				readUserUniqueId();
			} 
			else if (name.equals("userName")) 
			{
				userName();
			} 
			else if (name.equals("userCredits")) 
			{
				userCredits();
			} 
			else if (name.equals("userProfilePic")) 
			{
				userProfilePicture();
			}
			else if (name.equals("lifes")) 
			{
				lifes();
			} 
			else if (name.equals("minutesToUnlock")) 
			{
				minutesToUnlock();
			}
			else if (name.equals("statistics")) 
			{
				statistics();
			}
			else
				skip();
		}
	}

	protected void statistics() throws XmlPullParserException,
			NumberFormatException, IOException {
		String name;
		parser.require(XmlPullParser.START_TAG, ns, "statistics");
		while (parser.next() != XmlPullParser.END_TAG) 
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			name = parser.getName();
			if (name.equals("wins")) 
			{
				readWins(parser);
			}
			else if (name.equals("winsInRow")) 
			{
				readWinsInRow();
			}
			else if (name.equals("successRate")) 
			{
				// The unit attribute has to be read while the parser still sits on the start tag,
				// before successRate() moves past it. Attributes are only available on a
				// START_TAG.
				successRateUnit = parser.getAttributeValue(ns, "unit");
				successRate();
			}
			else if (name.equals("avgAnswerTime"))
			{
				// The same order applies here: the unit is read first, then the value.
				avgAnswerTimeUnit = parser.getAttributeValue(ns, "unit");
				avgAnswerTime();
			}
			else if (name.equals("gamesPlayed"))
			{
				gamesPlayed();
			}
			else if (name.equals("level"))
			{
				level();
			}
			else
				skip();
		}
	}

	private void gamesPlayed() throws IOException, XmlPullParserException {
		gamesPlayed = parseIntValue("gamesPlayed");
	}

	private void level() throws IOException, XmlPullParserException {
		/* keep the previous level for newLevelReached */
		lastLevel = level;
		level = parseIntValue("level");
	}
	
	private void avgAnswerTime() throws IOException, XmlPullParserException {
		avgAnswerTime = parseDoubleValue("avgAnswerTime");
	}

	private void successRate() throws IOException, XmlPullParserException {
		successRate = parseIntValue("successRate");
	}

	private void readWinsInRow() throws IOException, XmlPullParserException {
		winsInRow = parseIntValue("winsInRow");
	}

	private void readWins(XmlPullParser parser) throws IOException, XmlPullParserException {
		wins = parseIntValue("wins");
	}
	
	protected void readUserId() throws IOException, XmlPullParserException {
		userId = parseLongValue("userId");
	}
	
	protected void readUserUniqueId() throws IOException, XmlPullParserException {
		uniqueId = parseStringValue("uniqueId");
	}
	
	protected void userName() throws IOException, XmlPullParserException {
		userName = parseStringValue("userName");
	}
	
	protected void userCredits() throws IOException, XmlPullParserException {
		userCredits = parseIntValue("userCredits");
	}
	
	protected void userProfilePicture() throws IOException, XmlPullParserException {
		userProfileUrl = parseStringValue("userProfilePic");
	}
	
	protected void lifes() throws IOException, XmlPullParserException {
		lifes = parseIntValue("lifes");
	}
	
	protected void minutesToUnlock() throws IOException, XmlPullParserException {
		minutesToUnlock = parseIntValue("minutesToUnlock");
	}

	/**
	 * These getters are synchronized, so they wait for a running parseXml. The statistics getters
	 * above are not synchronized.
	 */
	public synchronized Long getUserId() {
		return userId;
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized Integer getUserCredits() {
		return userCredits;
	}

	public synchronized Integer getLifes() {
		return lifes;
	}

	public synchronized Integer getMinutesToUnlock() {
		return minutesToUnlock;
	}

	public synchronized String getProfilePicture() {
		return userProfileUrl;
	}

	public synchronized GraphUser getFacebookUser() {
		return facebookUser;
	}

	public synchronized void setFacebookUser(GraphUser facebookUser) {
		this.facebookUser = facebookUser;
	}
	
	public synchronized void decCredits(Integer credits) {
		// Subtracts in place with no lower bound, e.g. 100 credits minus 45 leaves 55, and the
		// count can go below zero.
		userCredits -= credits;
	}
	
	public synchronized String getUniqueId() {
		return uniqueId;
	}

	public synchronized int getLevel()
	{
		return level;
	}

	public synchronized void setLevel(int level)
	{
		// This is the same history step as level(), e.g. level 3 followed by setLevel(4) leaves
		// lastLevel at 3, so newLevelReached returns true.
		this.lastLevel = this.level;
		this.level = level;
	}
	
	public synchronized Boolean newLevelReached() 
	{
		// A zero on either side gives false. For example, the first level read after construction
		// leaves lastLevel at 0, so level 5 gives false. Level 5 after 4 gives true, and 5 after 5
		// gives false.
		if (lastLevel == 0 || level == 0)
			return false;
		return level > lastLevel ? true : false;
	}
	
	public synchronized void addToLifes(int delta)
	{
		lifes += delta;
	}
	
	public synchronized void addToLevel(int delta)
	{
		// Changes level without updating lastLevel, unlike setLevel, so newLevelReached still
		// compares against the value from before the last setLevel or level read.
		level += delta;
	}
	
	public synchronized void addToWins(int delta)
	{
		wins += delta;
	}
	
	@Override
	public String toString() {
		// The statistics fields are left out of this text.
		return "Profile [userId=" + userId + ", userName=" + userName
				+ ", userCredits=" + userCredits + ", lifes=" + lifes
				+ ", minutesToUnlock=" + minutesToUnlock + "]";
	}
}
