// Stands in for the Google API client's JSON factory (scrambled name). The stand-in Tasks service
// keeps its tasks as objects, so there is nothing to parse.
package com.google.api.client.d.a;

public class a {
}
