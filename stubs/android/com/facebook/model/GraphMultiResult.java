/* Stand-in for the Facebook SDK's GraphMultiResult: a graph answer that holds a list. */
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {
	GraphObjectList<GraphObject> getData();
}
