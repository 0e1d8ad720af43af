// Stands in for the Google API client's JSON request (scrambled name): the base of the Tasks service's
// requests, as handed to the request initializer.
package com.google.api.client.c.c;

public class e {
}
