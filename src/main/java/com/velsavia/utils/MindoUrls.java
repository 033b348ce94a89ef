/*
 * Builds server endpoint URLs by joining a protocol, host and API path with a page name and query
 * string. The protocol, host and path can be changed at runtime through static setters. Most
 * getters return format templates whose %s slots callers fill in the order written, for example
 * with String.format. The loading page and the social link are fixed and do not use the prefix.
 */
package com.velsavia.utils;

public class MindoUrls {
	private static String httpProtocol = "https://";
	private static String baseUrl = "www.trivia-app.example";
	private static String apiPath = "/API/";
	private static String loadingUrl = "file:///android_asset/loading.html";
	private static String fbAppLink = "http://www.facebook.com/TriviaAppPage";

	public static String getQuestionShowenUrl() {
		// answer.asp takes three non-answer values: answerId -2 here, -1 for quitting and -3 for
		// errors. Each sends totalAnswerTime -1.
		return getPrefix() + "answer.asp?userId=%s&questionId=%s&answerId=-2&totalAnswerTime=-1";
	}

	public static String getQuestionQuitWithoutAnsweringUrl() {
		return getPrefix() + "answer.asp?userId=%s&questionId=%s&answerId=-1&totalAnswerTime=-1";
	}
	
	public static String getQuestionErrorUrl() {
		return getPrefix() + "answer.asp?userId=%s&questionId=%s&answerId=-3&totalAnswerTime=-1&exception=%s";
	}

	public static String getHttpProtocol() {
		return httpProtocol;
	}
	/**
	 * A change applies to every URL built afterwards, because getPrefix reads the fields on each
	 * call.
	 */
	public static void setHttpProtocol(String httpProtocol) {
		MindoUrls.httpProtocol = httpProtocol;
	}
	public static String getBaseUrl() {
		return baseUrl;
	}
	public static void setBaseUrl(String baseUrl) {
		MindoUrls.baseUrl = baseUrl;
	}
	public static String getApiPath() {
		return apiPath;
	}
	public static void setApiPath(String apiPath) {
		MindoUrls.apiPath = apiPath;
	}
	
	public static String getExtraLifeUrl() {
		// The three purchase URLs fix productKey and transactionId and leave only userId to fill.
		// getBuyProductUrl takes all three as slots.
		return getPrefix() + "buy.asp?productKey=inbuy_getextralife&userId=%s&transactionId=123";
	}
	
	public static String getExtraTimeUrl() {
		return getPrefix() + "buy.asp?productKey=inbuy_getextratime&userId=%s&transactionId=123";
	}
	
	public static String getAnotherChanceUrl() {
		return getPrefix() + "buy.asp?productKey=inbuy_getanotherchance&userId=%s&transactionId=123";
	}
	
	public static String getUsersStatusByUniqueIdUrl() {
		return getPrefix() + "usersStatusByUniqueId.asp";
	}
	
	public static String getRegisterGuestUserUrl() {
		return getPrefix() + "Register.asp";
	}
	
	public static String getRegisterFacebookUserUrl() {
		return getPrefix() + "Register.asp?accountType=1&uniqueId=%s&userName=%s&UserEmail=%s&versionCode=%s&OS=Android";
	}
	
	public static String getQuestionUrl() {
		return getPrefix() + "getQuestion.asp?userId=%s&lang=%s";
	}

	public static String getPostAnswerUrl() {
		return getPrefix() + "answer.asp?userId=%s&questionId=%s&answerId=%s&totalAnswerTime=%s";
	}
	
	public static String getPackagesListUrl() {
		return getPrefix() + "getpackages.asp";
	}

	public static String getHelpUrl() {
		return getPrefix() + "gethelp.asp?lang=%s";
	}
	
	public static String getBuyProductUrl() {
		return getPrefix() + "buy.asp?productKey=%s&userId=%s&transactionId=%s";
	}

	public static String getProfileUrl() {
		return getPrefix() + "getprofile.asp?userid=%s";
	}
	
	public static String getLoadingUrl() {
		return loadingUrl;
	}
	
	public static String getFbAppLink() {
		return fbAppLink;
	}
		
	/**
	 * Concatenates the parts with no separators added, so apiPath must begin and end with a slash
	 * for the host and page names to join correctly.
	 */
	private static String getPrefix() {
		return httpProtocol + baseUrl + apiPath;
	}
	
}
