/*
 * Signs one example request: it wraps a GET URI that has a query string and exactly the two
 * minimum headers. It then asks SignatureUtils for the signature headers, using the current time
 * in whole epoch seconds, and prints each returned header name and value separated by a space.
 */
package com.bramenia.metis.openapi.sdk;

import com.google.common.collect.ImmutableMap;
import com.bramenia.metis.openapi.sdk.constant.SignatureConstant;
import com.bramenia.metis.openapi.sdk.data.RequestWrapper;
import com.bramenia.metis.openapi.sdk.util.SignatureUtils;

import java.net.URI;
import java.util.Map;

public class Main {
  public static void main(String[] args) throws Exception {
    String url = "https://mapi-pub.example/metis-tea-open/api/inspect/search?tokens=token1,token2";
    String appId = "appId";
    String appSecret = "appSecret";
    RequestWrapper requestWrapper = new RequestWrapper(
        "GET",
        new URI(url),
        ImmutableMap.of("content-type", "application/x-www-form-urlencoded", "host", "mapi-pub.example")
    );
    Map<String, String> headers = SignatureUtils.getSignatureHeaders(appId, appSecret, System.currentTimeMillis() / 1000,
        SignatureConstant.MIN_SIGNED_HEADERS, requestWrapper);
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      System.out.println(entry.getKey() + " " + entry.getValue());
    }
  }
}
