/*
 * Holds the parts of an Authorization value and renders them in toString as algorithm, credential,
 * signed header list and signature. SignatureUtils builds one with the all-args constructor and
 * uses only the rendered string.
 */
package com.bramenia.metis.openapi.sdk.data;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AuthorizationHeader {

  private static final String CREDENTIAL_PREFIX = "Credential=";
  private static final String SIGNED_HEADERS_PREFIX = "SignedHeaders=";
  private static final String SIGNATURE_PREFIX = "Signature=";

  private String algorithm;
  private String appId;
  /**
   * Defaults to an empty string, so a header built with the no-arg constructor and no setScope
   * call still renders a non-null scope.
   */
  private String scope = "";
  private Collection<String> signedHeaders;
  private String signature;

  @Override
  public String toString() {
    // For algorithm A, app id id, scope s, headers [content-type, host] and signature h, this
    // yields "A Credential=id/s, SignedHeaders=content-type;host, Signature=h". Header names are
    // joined in the collection's own iteration order, without the lowercasing and sorting applied
    // when the signature is computed.
    return String.format("%s %s, %s, %s",
        algorithm,
        CREDENTIAL_PREFIX + appId + "/" + scope,
        SIGNED_HEADERS_PREFIX + StringUtils.join(signedHeaders, ";"),
        SIGNATURE_PREFIX + signature
    );
  }

  public AuthorizationHeader() {
  }

  public AuthorizationHeader(String algorithm, String appId, String scope, Collection<String> signedHeaders, String signature) {
    this.algorithm = algorithm;
    this.appId = appId;
    this.scope = scope;
    this.signedHeaders = signedHeaders;
    this.signature = signature;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  /**
   * Accepts only a List, while the constructor takes any Collection.
   */
  public void setSignedHeaders(List<String> signedHeaders) {
    this.signedHeaders = signedHeaders;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public String getAppId() {
    return appId;
  }

  public String getScope() {
    return scope;
  }

  public Collection<String> getSignedHeaders() {
    return signedHeaders;
  }

  public String getSignature() {
    return signature;
  }
}
