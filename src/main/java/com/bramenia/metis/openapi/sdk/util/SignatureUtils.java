/*
 * Computes an HMAC-SHA256 request signature and the two headers that carry it. getSignatureHeaders
 * validates its inputs, then getSignature hands the wrapper's fields to signature. That method
 * builds a canonical request from method, path, query, canonical headers and the signed header
 * list, and hashes it into a string to sign together with algorithm, timestamp and scope. The
 * string to sign is then MACed with the app secret. All methods are static and share no state.
 */
package com.bramenia.metis.openapi.sdk.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.bramenia.metis.openapi.sdk.constant.SignatureConstant;
import com.bramenia.metis.openapi.sdk.data.AuthorizationHeader;
import com.bramenia.metis.openapi.sdk.data.RequestWrapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class SignatureUtils {

  /**
   * Keys HMAC-SHA256 with the raw key bytes and MACs the UTF-8 bytes of msg; a new Mac is created
   * on each call.
   */
  private static byte[] hmac256(byte[] key, String msg) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
    mac.init(secretKeySpec);
    return mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Returns the lowercase hex of the SHA-256 of the UTF-8 bytes, 64 characters long; a missing
   * SHA-256 provider becomes an unchecked exception.
   */
  private static String sha256Hex(String s) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    return DatatypeConverter.printHexBinary(md.digest(s.getBytes(StandardCharsets.UTF_8))).toLowerCase();
  }

  private static String sha256Hex(byte[] data) {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    return DatatypeConverter.printHexBinary(md.digest(data)).toLowerCase();
  }

  /**
   * 1. 申请签名的header不一定要与请求一致，因为可能并没有设置所有的header
   * 2. 签名的header对应值，直接取自请求数据中，缺失时取空串
   * 结论: 所以在实现中直接将request的headers都转为小写的形式，方便后续申请签名
   */
  private static String getCanonicalHeaders(Map<String, String> headersWithLowercaseName, Collection<String> signedHeaders) {
    // Each signed name is lowercased and paired with the request value under that name, or with an
    // empty string if absent. The pairs are sorted by name and emitted as name:value plus a
    // newline, so [Host, content-type] with values h and t gives "content-type:t\nhost:h\n".
    // Values are not trimmed, and a name listed twice yields two lines.
    List<Pair<String, String>> signedHeaderList = new ArrayList<>();
    for (String header : signedHeaders) {
      // lowercase header key
      signedHeaderList.add(Pair.of(header.toLowerCase(), headersWithLowercaseName.getOrDefault(header.toLowerCase(), "")));
    }
    signedHeaderList.sort(Comparator.comparing(Pair::getLeft));
    StringBuilder canonicalHeaders = new StringBuilder();
    for (Pair<String, String> header : signedHeaderList) {
      canonicalHeaders.append(header.getLeft());
      canonicalHeaders.append(':');
      canonicalHeaders.append(header.getRight());
      canonicalHeaders.append('\n');
    }
    return canonicalHeaders.toString();
  }

  /**
   * Lowercases, sorts and semicolon-joins the names, so [Host, content-type] gives
   * "content-type;host", in the same order as the canonical header lines.
   */
  private static String getSignedHeaders(Collection<String> signedHeaders) {
    return signedHeaders.stream()
        .map(String::toLowerCase)
        .sorted()
        .collect(Collectors.joining(";"));
  }

  private static String getStringToSign(
      String httpMethod,
      String path,
      String queryString,
      Map<String, String> headersWithLowercaseName,
      Collection<String> signedHeaders,
      long timestampInSecond
  ) {
    // The lines are method, path, query (an empty line when there is none), canonical headers and
    // signed list; because the canonical headers already end in a newline, an empty line precedes
    // the signed list.
    String canonicalRequest = httpMethod.toUpperCase() + '\n'
        + path + '\n'
        + queryString + '\n'
        + getCanonicalHeaders(headersWithLowercaseName, signedHeaders) + '\n'
        + getSignedHeaders(signedHeaders);
    // Only the SHA-256 hex of the canonical request enters the string to sign, placed after the
    // algorithm, timestamp and scope lines.
    return SignatureConstant.ALGORITHM + '\n'
        + timestampInSecond + '\n'
        + SignatureConstant.CREDENTIAL_SCOPE + '\n'
        + sha256Hex(canonicalRequest);
  }

  private static String signature(
      String httpMethod,
      String path,
      String queryString,
      Map<String, String> headersWithLowercaseName,
      Collection<String> signedHeaders,
      long timestampInSecond,
      String appSecret
  ) throws Exception {
    String stringToSign = getStringToSign(httpMethod, path, queryString, headersWithLowercaseName, signedHeaders, timestampInSecond);
    // The UTF-8 bytes of appSecret key the HMAC, and the result is 64 lowercase hex characters.
    return DatatypeConverter.printHexBinary(hmac256(appSecret.getBytes(StandardCharsets.UTF_8), stringToSign)).toLowerCase();
  }

  private static String getSignature(
      String appSecret,
      long timestampInSecond,
      Collection<String> signedHeaders,
      RequestWrapper requestWrapper
  ) throws Exception {
    return signature(
        requestWrapper.getHttpMethod(),
        requestWrapper.getPath(),
        requestWrapper.getQueryString(),
        requestWrapper.getHeadersWithLowercaseName(),
        signedHeaders,
        timestampInSecond,
        appSecret
    );
  }

  public static Map<String, String> getSignatureHeaders(
      String appId,
      String appSecret,
      long timestampInSecond,
      Collection<String> signedHeaders,
      RequestWrapper requestWrapper
  ) throws Exception {
    // Each failed check throws IllegalArgumentException carrying the given message.
    Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId cannot be empty");
    Preconditions.checkArgument(StringUtils.isNotEmpty(appSecret), "appSecret cannot be empty");
    Preconditions.checkArgument(requestWrapper != null && requestWrapper.valid(), "requestWrapper is invalid");
    Preconditions.checkArgument(timestampInSecond > 0, "timestampInSecond cannot be less than zero");
    Preconditions.checkArgument(CollectionUtils.isNotEmpty(signedHeaders), "signedHeaders cannot be empty");

    // Signed names are lowercased before being compared with the lowercase minimum set, so "Host"
    // satisfies "host".
    Preconditions.checkArgument(CollectionUtils.containsAll(
        signedHeaders.stream().map(String::toLowerCase).collect(Collectors.toList()), SignatureConstant.MIN_SIGNED_HEADERS),
        "signedHeaders must contain all headers in SignatureConstant.MIN_SIGNED_HEADERS");
    // Because every signed header must exist in the request, the empty-string fallback in
    // getCanonicalHeaders is never reached from here.
    Preconditions.checkArgument(CollectionUtils.containsAll(requestWrapper.getHeadersWithLowercaseName().keySet(),
        signedHeaders.stream().map(String::toLowerCase).collect(Collectors.toList())),
        "request headers must contain all signedHeaders");

    Map<String, String> headers = Maps.newHashMapWithExpectedSize(2);
    // The returned timestamp is the same value that went into the string to sign.
    headers.put(SignatureConstant.TIMESTAMP_HEADER, String.valueOf(timestampInSecond));
    headers.put(SignatureConstant.AUTHORIZATION, new AuthorizationHeader(
        SignatureConstant.ALGORITHM,
        appId,
        SignatureConstant.CREDENTIAL_SCOPE,
        signedHeaders,
        getSignature(appSecret, timestampInSecond, signedHeaders, requestWrapper)).toString());
    return headers;
  }

}
