/*
 * Serializable holder of Facebook profile data (names, email, id, gender and token) plus the parts
 * of a Graph profile picture URL.
 */
package eu.valvolix.web.dataobjects;

import java.io.Serializable;

public class FacebookInfo implements Serializable {

	/**
	 * The picture URL is the base, then a profile id, then one of the size suffixes below, for
	 * example id followed by "/picture?type=large".
	 */
	public static final String PROFILE_PICTURE_URL_MAIN = "https://graph.facebook.com/";
	public static final String PROFILE_PICTURE_URL_END_SQUARE_PIC = "/picture?type=square";
	public static final String PROFILE_PICTURE_URL_END_SMALL_PIC = "/picture?type=small";
	public static final String PROFILE_PICTURE_URL_END_NORMAL_PIC = "/picture?type=normal";
	public static final String PROFILE_PICTURE_URL_END_LARGE_PIC = "/picture?type=large";
	
	public String firstName;
	public String lastName;
	public String email;
	public String id;
	public String gender;
	public String token;
	
}
