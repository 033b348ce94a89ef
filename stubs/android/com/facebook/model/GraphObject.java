/* Stand-in for the Facebook SDK's GraphObject: one object of the social graph, read by property. */
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String propertyName);
}
