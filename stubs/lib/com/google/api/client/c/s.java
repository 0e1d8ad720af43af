// Stands in for the Google API client's HTTP transport (scrambled name). The stand-in Tasks service
// needs no network, so it holds nothing.
package com.google.api.client.c;

public class s {
}
