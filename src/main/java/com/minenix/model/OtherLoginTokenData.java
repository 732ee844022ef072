/*
 * Holds the fields of a login token response as strings, together with KEY_ constants whose text
 * matches each field's name, so every field has a matching key string.
 */
package com.minenix.model;

public class OtherLoginTokenData {
	public String uid;
	/**
	 * Expiry values stay as strings here, and nothing in this class parses them into numbers or
	 * times.
	 */
	public String refresh_token_expires;
	public String expires_in;
	public String openid;
	public String refresh_token;
	public String scope;
	public String access_token;

	public static final String KEY_UID = "uid";
	public static final String KEY_REFRESHTOKEN_EXPIRES = "refresh_token_expires";
	public static final String KEY_EXPIRES = "expires_in";
	public static final String KEY_OPENID = "openid";
	public static final String KEY_REFRESHTOKEN = "refresh_token";
	public static final String KEY_SCOPE = "scope";
	public static final String KEY_ACCESS_TOKEN = "access_token";

	@Override
	public String toString() {
		return "OtherLoginTokenData [uid=" + uid + ", refresh_token_expires=" + refresh_token_expires + ", expires_in=" + expires_in + ", openid=" + openid + ", refresh_token=" + refresh_token + ", scope=" + scope + ", access_token=" + access_token + "]";
	}

}
