/*
 * Wraps a QuizData with an optional image bitmap; the data must be set before getQuestion,
 * getRightAswer or toString, because these read its fields directly.
 */
package com.velsavia.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Quiz implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private QuizData data;
	
	// A Bitmap is not Serializable, so the image stays out of a serialized quiz.
	private transient Bitmap bitmap;

	public String getQuestion() 
	{
		return data.question;
	}
	
	public Integer getRightAswer()
	{
		// Returns the 1-based key in data.answers of the answer marked correct, or 0 if no answer
		// was marked.
		return data.rightAswer;
	}
	
	public Bitmap getBitmap() 
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) 
	{
		this.bitmap = bitmap;
	}
	
	@Override
	public String toString() 
	{
		return "Quiz [question=" + data.question + ", aswers=" + data.answers + "]";
	}

	public void setData(QuizData quizData) 
	{
		this.data = quizData;
	}

	public QuizData getData() 
	{
		return data;
	}

	public void removeBitmap() 
	{
		// Dropping the reference leaves the quiz and its data intact but without an image.
		setBitmap(null);
	}
}
