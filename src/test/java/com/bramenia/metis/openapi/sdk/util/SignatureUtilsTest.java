/*
 * Pins SignatureUtils.getSignatureHeaders with a known-answer check of the two returned headers
 * for fixed credentials and timestamp. It also checks that signed header names match
 * case-insensitively, and covers each argument rule with its exact IllegalArgumentException
 * message. Every case builds a fresh POST request whose query has repeated and encoded parameters
 * and whose headers include one beyond the signed minimum.
 */
package com.bramenia.metis.openapi.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bramenia.metis.openapi.sdk.data.RequestWrapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SignatureUtilsTest {

  /**
   * These are the names the refusal case treats as mandatory: omitting host triggers the
   * MIN_SIGNED_HEADERS message.
   */
  private static final List<String> SIGNED = ImmutableList.of("content-type", "host");

  private static RequestWrapper request() throws Exception {
    return new RequestWrapper("post", new URI("https://api.test/v1/items?b=2&a=3&a=1&c=x%2Cy"),
        ImmutableMap.of("Content-Type", "application/json", "Host", "api.test", "X-Extra", "v1"));
  }

  @Test
  public void signsRequest() throws Exception {
    // The expected SignedHeaders value keeps the caller's order, with x-extra first, rather than
    // sorting it.
    Map<String, String> headers = SignatureUtils.getSignatureHeaders("myApp", "s3cret", 1700000000L,
        ImmutableList.of("x-extra", "content-type", "host"), request());
    // The signature hex is a fixed known answer, so any change to canonicalization, hashing or key
    // handling breaks this equality.
    assertEquals(ImmutableMap.of(
        "X-FX-Timestamp", "1700000000",
        "Authorization", "FX-HMAC-SHA256 Credential=myApp/, SignedHeaders=x-extra;content-type;host, "
            + "Signature=f635f96e608632a5137bd4314f5dee0616717d5a82de1321bf4a92b76fd0853d"), headers);
  }

  @Test
  public void signsMixedCaseHeaderNamesAsLowerCase() throws Exception {
    String mixed = SignatureUtils.getSignatureHeaders("myApp", "s3cret", 1700000000L,
        ImmutableList.of("Content-Type", "Host"), request()).get("Authorization");
    String lower = SignatureUtils.getSignatureHeaders("myApp", "s3cret", 1700000000L, SIGNED, request())
        .get("Authorization");
    // Only the Signature parts are compared, so the test asserts nothing about how SignedHeaders
    // spells mixed-case names.
    assertEquals(lower.substring(lower.indexOf("Signature=")), mixed.substring(mixed.indexOf("Signature=")));
  }

  @Test
  public void refusesBadArguments() throws Exception {
    assertRefused("appId cannot be empty", "", "s3cret", 1L, SIGNED, request());
    assertRefused("appSecret cannot be empty", "myApp", "", 1L, SIGNED, request());
    assertRefused("requestWrapper is invalid", "myApp", "s3cret", 1L, SIGNED, new RequestWrapper());
    // Zero is refused, so the timestamp must be strictly positive; the other cases pass 1L to
    // clear this check.
    assertRefused("timestampInSecond cannot be less than zero", "myApp", "s3cret", 0L, SIGNED, request());
    assertRefused("signedHeaders must contain all headers in SignatureConstant.MIN_SIGNED_HEADERS",
        "myApp", "s3cret", 1L, ImmutableList.of("content-type"), request());
    // x-missing clears the minimum-set check but has no matching header in the request.
    assertRefused("request headers must contain all signedHeaders",
        "myApp", "s3cret", 1L, ImmutableList.of("content-type", "host", "x-missing"), request());
  }

  private static void assertRefused(String message, String appId, String appSecret, long timestamp,
      Collection<String> signedHeaders, RequestWrapper request) throws Exception {
    try {
      SignatureUtils.getSignatureHeaders(appId, appSecret, timestamp, signedHeaders, request);
      // fail throws AssertionError, which the catch below does not take, so a call that returns
      // normally still reports the expected message.
      fail("expected: " + message);
    } catch (IllegalArgumentException e) {
      assertEquals(message, e.getMessage());
    }
  }
}
