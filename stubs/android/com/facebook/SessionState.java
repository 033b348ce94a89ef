/* Stand-in for the Facebook SDK's SessionState: the states of the stand-in Session. */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED
}
