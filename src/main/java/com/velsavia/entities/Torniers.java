/*
 * Reads a "torniers" element into a static list of Tornier objects behind a lazily created
 * singleton. The status is static too: Filling when parseXml starts, Full once the root end tag is
 * reached, and Error on any exception. parseXml does not clear the list, so a second parse adds to
 * the entries from the first.
 */
package com.velsavia.entities;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Torniers extends XmlSource
{
	private static Torniers instance = null;
	private static List<Tornier> torniers = new ArrayList<Tornier>();
	private static TorniersListStatus status = TorniersListStatus.Empty;
	
	public static enum TorniersListStatus
	{
		Full, Empty, Filling, Error
	}
	
	private Torniers() {}
	
	public synchronized static Torniers getInstance() 
	{
		if (instance == null)
			instance = new Torniers();
		return instance;
	}
	
	@Override
	protected void parseXml() 
	{
		// A caller polling getStatus sees Filling until the loop finishes. Entries added before an
		// exception stay in the list.
		status = TorniersListStatus.Filling;	
		try
		{
			parser.require(XmlPullParser.START_TAG, ns, "torniers");
			while (parser.next() != XmlPullParser.END_TAG) 
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				// Each tornier is added as a new, empty object; no child values are stored into
				// it. Each child is skipped whole, its text and inner elements with it.
				Tornier tornier = new Tornier();
				// Every child of the root must be a "tornier" element, or require throws and the
				// status becomes Error.
				parser.require(XmlPullParser.START_TAG, ns, "tornier");
				while (parser.next() != XmlPullParser.END_TAG) 
				{
					if (parser.getEventType() != XmlPullParser.START_TAG)
						continue;
					parser.getName();
					skip();
				}
				torniers.add(tornier);
			}
			status = TorniersListStatus.Full;
		}
		catch(Exception e)
		{
			status = TorniersListStatus.Error;
		}
	}

	public List<Tornier> getTorniers()
	{
		return torniers;
	}

	public TorniersListStatus getStatus() {
		return status;
	}

	public void setStatus(TorniersListStatus status)
	{
		Torniers.status = status;
	}
}
