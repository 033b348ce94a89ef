/* Stand-in for the Facebook SDK's FacebookException: an error of the sign-in and social service. */
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
