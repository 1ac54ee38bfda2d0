/*
 * Tells the Apache HttpClient redirect handling which responses to follow and where they point.
 * Only the redirect status codes 301, 302, 303 and 307 count. The target comes from the first
 * Location header, looked up under three spellings.
 */
package com.chinaMobile;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class LocationRedirectHandler
implements RedirectHandler
{
  public final boolean isRedirectRequested(HttpResponse response, HttpContext context)
  {
    int statusCode = response.getStatusLine().getStatusCode();
    return (statusCode == 301) || (statusCode == 302) || (statusCode == 303) || (statusCode == 307);
  }
  
  public final URI getLocationURI(HttpResponse response, HttpContext context)
  {
    String value = null;
    Header header;
    if (response.containsHeader("location")) {
        header = response.getFirstHeader("location");
    } else if (response.containsHeader("Location")) {
        header = response.getFirstHeader("Location");
    } else if (response.containsHeader("LOCATION")) {
        header = response.getFirstHeader("LOCATION");
    } else {
        header = null;
    }
    if (header == null) {
      return null;
    }
    // A header whose value is null gives null rather than a URI. A malformed value makes
    // URI.create throw IllegalArgumentException.
    if ((value = header.getValue()) == null) {
      return null;
    }
    return URI.create(value);
  }
}
