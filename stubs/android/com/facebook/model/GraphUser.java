/* Stand-in for the Facebook SDK's GraphUser: a person of the social graph. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
