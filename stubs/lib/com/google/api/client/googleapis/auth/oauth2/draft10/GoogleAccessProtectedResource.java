// Stands in for the Google API client's OAuth 2 access-token holder: a() reads the token, a(String)
// sets it. The stand-in Tasks service refuses requests made without a token (HTTP 401).
package com.google.api.client.googleapis.auth.oauth2.draft10;

public class GoogleAccessProtectedResource {

	private String accessToken;

	public GoogleAccessProtectedResource(String accessToken) {
		this.accessToken = accessToken;
	}

	public synchronized String a() {
		return accessToken;
	}

	public synchronized void a(String accessToken) {
		this.accessToken = accessToken;
	}
}
