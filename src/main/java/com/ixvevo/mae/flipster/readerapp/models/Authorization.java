package com.ixvevo.mae.flipster.readerapp.models;

/**
 * Class to hold an object representation of an Issue JSON authorization.
 *
 */

public class Authorization {
	/**
	 * Boxed, so it stays null when the value is absent, and unboxing it then throws a
	 * NullPointerException.
	 */
	public String accessGrantingToken;
	public Boolean hasAccess;
	public String displayMessage;
	public long expirationDate;

}
