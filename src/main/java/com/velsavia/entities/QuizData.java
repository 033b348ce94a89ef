/*
 * Parses one quiz question from an XML stream into public fields: the question text, image URL and
 * display times, the answers keyed by position, and the key of the correct answer. setXml builds
 * the parser and hands it to readQuestion. readQuestion dispatches each child element to a reader
 * that finishes on that element's end tag. After parsing, the user's choice is recorded with
 * setUserAnswer and read back with getUserAnswer.
 */
package com.velsavia.entities;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuizData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String question;
	public String questionId;
	public Integer displayImageTime;
	public Integer displayAnswersTime;
	public Map<Integer, Answer> answers;
	public String imgUrl;
	public String credit;
	public Integer rightAswer = 0;
	public int creditForRightAnswer;
	public Boolean isNewLevelOnRightAnswer;
	/**
	 * This placeholder with id -1 stays until setUserAnswer replaces it.
	 */
	private Answer userAnswer = new Answer(-1, "N/A", false);
	public String disclaimer = "";
	public int userAnswerTime;
	
	public void setUserAnswer(Answer userAnswer) {
		this.userAnswer = userAnswer;
	}

	@SuppressLint("UseSparseArrays")
	public QuizData() {
		answers = new HashMap<Integer, Answer>();
	}
	
	/**
	 * Parse errors are logged and thrown on as an IOException, so no caller goes on with partly
	 * read data. The stream is closed in every case.
	 */
	public void setXml(InputStream inputStream) throws IOException {
		try 
		{
			XmlPullParser parser = Xml.newPullParser();
			// Namespace processing is off, so require matches element names using the null
			// namespace ns.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			// Advances to the root start tag, where readQuestion expects the parser to be.
			parser.nextTag();
			readQuestion(parser);
		} 
		catch (Exception e) 
		{
			Log.w("QuizData.setXml", e.toString());
			throw new IOException(e);
		}
		finally
		{
			inputStream.close();
		}
	}
	
	private static final String ns = null;
	
	/**
	 * A root other than "question" must be "error". Its text becomes the exception message, which
	 * setXml then logs and throws on.
	 */
	private void readQuestion(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
		try
		{
			parser.require(XmlPullParser.START_TAG, ns, "question");
		}
		catch(Exception e)
		{
			parser.require(XmlPullParser.START_TAG, ns, "error");
			String error = getTextFromNode(parser);
			throw new XmlPullParserException("Got error message in xml, error =" + error);
		}
		
		// The id stays a string and is null if the attribute is absent.
		questionId = parser.getAttributeValue(ns, "id"); 
		// A missing creditForRightAnswer makes Integer.parseInt throw, and setXml turns that into
		// an IOException. A missing isNewLevelOnRightAnswer reads as false instead.
		creditForRightAnswer = Integer.parseInt(parser.getAttributeValue(ns, "creditForRightAnswer"));
		isNewLevelOnRightAnswer = Boolean.parseBoolean(parser.getAttributeValue(ns, "isNewLevelOnRightAnswer"));
		// Each reader ends on its own element's END_TAG, so the END_TAG that stops this loop is
		// the question's.
		while (parser.next() != XmlPullParser.END_TAG) 
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("image")) 
			{
				readImage(parser);
			} 
			else if (name.equals("text")) 
			{
				readText(parser);
			} 
			else if (name.equals("answers")) 
			{
				readAnswers(parser);
			} 
			else if (name.equals("disclaimer")) 
			{
				readDisclaimer(parser);
			} 
			else 
			{
				skip(parser);
			}
		}
	}

	private void readAnswers(XmlPullParser parser) throws XmlPullParserException,IOException 
	{
		parser.require(XmlPullParser.START_TAG, ns, "answers");
		// The time attribute is required, because a missing value makes parseInt throw.
		displayAnswersTime = Integer.parseInt(parser.getAttributeValue(ns, "time")); 
		while (parser.next() != XmlPullParser.END_TAG) 
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("answer"))
			{
				readAnswer(parser);
			} 
			else 
			{
				skip(parser);
			}
		}
	}
	
	/**
	 * One answer option: the id from the XML attribute, the decoded text and the correct flag.
	 */
	public static class Answer implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public Answer(int id, String text, Boolean correct) {
			this.id = id;
			this.text = text;
			isCorrect = correct;
		}
		
		public int id;
		public Boolean isCorrect;
		public String text;
		
		@Override
		public String toString() {
			return "Answer [id=" + id + ", isCorrect=" + isCorrect + ", text="
					+ text + "]";
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void readAnswer(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "answer");
		int id = Integer.parseInt(parser.getAttributeValue(ns, "id"));
		// Accepts "true" in any case or "1" as correct, e.g. "TRUE" and " 1 " both count. The
		// correct attribute must be present.
		Boolean correct = Boolean.parseBoolean(parser.getAttributeValue(ns, "correct").toLowerCase()) || parser.getAttributeValue(ns, "correct").trim().equals("1");
		// The text is URL-decoded as UTF-8, so "%20" or "+" becomes a space.
		Answer answer = new Answer(id, URLDecoder.decode(getTextFromNode(parser), "UTF-8"), correct);
		// Keys are positions in document order starting at 1, not the id attribute, e.g. the third
		// answer read gets key 3. A later correct answer replaces an earlier one in rightAswer.
		int index = answers.size() + 1;
		answers.put(index, answer);
		if (correct)
			rightAswer = index;
		parser.require(XmlPullParser.END_TAG, ns, "answer");
	}

	@SuppressLint("DefaultLocale")
	private void readDisclaimer(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, ns, "disclaimer");
		disclaimer = URLDecoder.decode(getTextFromNode(parser), "UTF-8");
		parser.require(XmlPullParser.END_TAG, ns, "disclaimer");
	}

	private void readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "text");
		question = URLDecoder.decode(getTextFromNode(parser), "UTF-8");
		parser.require(XmlPullParser.END_TAG, ns, "text");
	}

	private void readImage(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "image");
		displayImageTime = Integer.parseInt(parser.getAttributeValue(ns, "time")); 
		credit = parser.getAttributeValue(ns, "credit");
		// The image URL is stored as read, without the URL decoding applied to the question and
		// answer text.
		imgUrl = getTextFromNode(parser);
		parser.require(XmlPullParser.END_TAG, ns, "image");
		return;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting from the current start tag, e.g. <a><b/></a> goes 1, 2, 1, 0 and stops on
		// </a>.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
	
	// Reads the text content of the current element, or "" if it has none.
	private String getTextFromNode(XmlPullParser parser) throws IOException, XmlPullParserException {
		String content = "";
		// For an empty element, the next event is its END_TAG and the parser stays there. With
		// text, nextTag moves onto the END_TAG. Either way, callers can then require the end tag.
		if (parser.next() == XmlPullParser.TEXT)
		{
			content = parser.getText();
			parser.nextTag();
		}
		return content;
	}

	@Override
	public String toString() {
		return "QuizData [id=" + questionId + ", imgUrl=" + imgUrl
				+ ", answers=" + answers + ", question=" + question
				+ ", displayImageTime=" + displayImageTime
				+ ", displayAnswersTime=" + displayAnswersTime + ", credit="
				+ credit + ", rightAswer=" + rightAswer + "]";
	}

	public void setUserAnswer(int id) {
		
		// The id here is the map key, which is the 1-based position, not Answer.id. An unknown key
		// stores null.
		userAnswer = answers.get(id);
	}

	public Answer getUserAnswer() {
		return userAnswer;
	}
}
