/* Stand-in for the Facebook SDK's Response: the answer of a stand-in graph request. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/* Null when the request failed or its answer is not of the asked type. */
	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return graphObjectClass.isInstance(graphObject) ? graphObjectClass.cast(graphObject) : null;
	}
}
