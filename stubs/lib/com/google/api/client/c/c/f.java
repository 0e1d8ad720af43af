// Stands in for the Google API client's JSON request initializer (scrambled name): a(request) is called
// on each request the service makes.
package com.google.api.client.c.c;

public interface f {

	void a(e request);
}
