/*
 * Checks how RequestWrapper normalizes a request: the method is upper-cased, query pairs are
 * sorted and percent-decoded, and header names are lower-cased. It also checks when the wrapper
 * counts as valid.
 */
package com.bramenia.metis.openapi.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.net.URI;

import org.junit.Test;

public class RequestWrapperTest {

  @Test
  public void putsPathAndQueryInSignedForm() throws Exception {
    RequestWrapper request = new RequestWrapper("get", "/v1/items", "b=2&a=x%2Cy&a=1",
        ImmutableMap.of("Content-Type", "text/plain", "HOST", "api.test"));
    assertEquals("GET", request.getHttpMethod());
    // The two a pairs come before b, with 1 ahead of x,y, and %2C is decoded to a comma.
    assertEquals("a=1&a=x,y&b=2", request.getQueryString());
    assertEquals(ImmutableMap.of("content-type", "text/plain", "host", "api.test"), request.getHeadersWithLowercaseName());
    assertTrue(request.valid());

    // A query of only spaces becomes an empty string.
    assertEquals("", new RequestWrapper("GET", "/p", "  ", ImmutableMap.of("host", "h")).getQueryString());
    // With an empty header map the wrapper reports itself invalid.
    assertFalse(new RequestWrapper("GET", "/p", "", ImmutableMap.of()).valid());
  }

  @Test
  public void decodesQueryFromUriOnce() throws Exception {
    // The encoded %26 has to survive splitting on & and then decode once, giving the single pair
    // x=1&2 rather than an extra parameter. The %20 becomes a space.
    RequestWrapper request = new RequestWrapper("GET", new URI("https://api.test/p?x=1%262&q=a%20b"),
        ImmutableMap.of("host", "api.test"));
    assertEquals("q=a b&x=1&2", request.getQueryString());
  }
}
