/* Stand-in for the Facebook SDK's GraphObjectList: a list of graph objects seen as a narrower type. */
package com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
	<U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass);
}
