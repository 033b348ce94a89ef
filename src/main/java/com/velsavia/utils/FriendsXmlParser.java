/*
 * Reads a profiles document into a list of FriendProfile objects. It builds one object for each
 * profile element and skips any other element. The parser, ns and skip come from XmlSource.
 * parseXml appends to friendsList, and getFriendsList returns that same list.
 */
package com.velsavia.utils;

import com.velsavia.entities.FriendProfile;
import com.velsavia.entities.XmlSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* Parses a <profiles> document holding a list of <profile> elements. */
public class FriendsXmlParser extends XmlSource {
	List<FriendProfile> friendsList = new ArrayList<FriendProfile>();
	
	public FriendsXmlParser() {
		
	}
	
	public List<FriendProfile> getFriendsList() {
		return friendsList;
	}
	
	protected void parseXml() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "profiles");
        // Loops until the next END_TAG and passes over text and other non-start events.
        while (parser.next() != XmlPullParser.END_TAG) {
        	
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("profile"))
            {
            	FriendProfile friend = new FriendProfile(parser);
            	friendsList.add(friend);
            }
            else {
                skip();
            }
        } 
    }
}
