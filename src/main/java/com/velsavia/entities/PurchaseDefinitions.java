/*
 * Lazily created singleton that holds the credit prices for extra time, an extra life and another
 * chance, which default to 45, 200 and 85 and change through the synchronized setters or the
 * public fields.
 */
package com.velsavia.entities;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PurchaseDefinitions extends XmlSource
{
	private static PurchaseDefinitions instance = null;
	
	private PurchaseDefinitions() {
	}
	
	@Override
	protected synchronized void parseXml() throws XmlPullParserException, IOException {
	}

	/**
	 * Synchronized on the class, so two threads that call it at once still get one shared
	 * instance.
	 */
	public synchronized static PurchaseDefinitions getInstance() 
	{
		if (instance == null)
			instance = new PurchaseDefinitions();
		return instance;
	}

	public synchronized Integer getCreditsPerExtraTime() {
		return creditsPerExtraTime;
	}

	public synchronized void setCreditsPerExtraTime(Integer creditsPerExtraTime) {
		this.creditsPerExtraTime = creditsPerExtraTime;
	}

	public synchronized Integer getCreditsPerExtraLife() {
		return creditsPerExtraLife;
	}

	public synchronized void setCreditsPerExtraLife(Integer creditsPerExtraLife) {
		this.creditsPerExtraLife = creditsPerExtraLife;
	}

	public synchronized Integer getCreditsPerAnotherChance() {
		return creditsPerAnotherChance;
	}

	public synchronized void setCreditsPerAnotherChance(Integer creditsPerAnotherChance) {
		this.creditsPerAnotherChance = creditsPerAnotherChance;
	}

	/**
	 * These defaults stay in effect until a setter or a direct field write replaces them.
	 */
	public Integer creditsPerExtraTime = 45;
	public Integer creditsPerExtraLife = 200;
	public Integer creditsPerAnotherChance = 85;
}
