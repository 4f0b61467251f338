/*
 * Normalizes an HTTP request into the form the signer reads: an upper-case method, the path, a
 * decoded and sorted query string, and headers keyed by lowercase name. Only the constructors
 * normalize; the setters store values as given. SignatureUtils reads the getters after checking
 * valid().
 */
package com.bramenia.metis.openapi.sdk.data;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.client.utils.URLEncodedUtils;

public class RequestWrapper {
  private String httpMethod;
  private String path;
  private String queryString;
  private Map<String, String> headersWithLowercaseName;

  public RequestWrapper() {
  }

  /**
   * 属性需要对headers做小写处理
   */
  public RequestWrapper(String httpMethod, URI uri, Map<String, String> headers) throws Exception {
    // Passes the raw, still percent-encoded query so that the delegate decodes it exactly once.
    this(httpMethod, uri.getPath(), uri.getRawQuery(), headers);
  }

  public RequestWrapper(String httpMethod, String path, String queryString, Map<String, String> headers) throws Exception {
    this.httpMethod = httpMethod.toUpperCase();
    this.path = path;
    this.queryString = StringUtils.defaultIfBlank(queryString, "");
    // Collectors.toMap throws IllegalStateException if two header names differ only in case,
    // because both become the same key.
    this.headersWithLowercaseName = headers.entrySet()
        .stream()
        .collect(Collectors.toMap(
            entry -> entry.getKey().toLowerCase(),
            Map.Entry::getValue
        ));
    // 先对查询参数解码，同时为了保证查询参数的顺序，需要先进行排序
    if (StringUtils.isNotBlank(queryString)) {
      // The "?" prefix is added only so that the string forms a URI that URLEncodedUtils.parse
      // accepts; the field itself is rebuilt below.
      if (!queryString.startsWith("?")) {
        queryString = "?" + queryString;
      }
      // Names and values are decoded and then sorted by name, then by value, so parameter order in
      // the URL does not change the result: "b=2&a=x%2Cy" becomes "a=x,y&b=2". Values are not
      // re-encoded when they are joined.
      List<Pair<String, String>> params = URLEncodedUtils.parse(new URI(queryString), StandardCharsets.UTF_8)
          .stream()
          .map(nameValuePair -> Pair.of(nameValuePair.getName(), nameValuePair.getValue()))
          .sorted(Comparator.comparing(Pair<String, String>::getLeft).thenComparing(Pair::getRight))
          .collect(Collectors.toList());
      this.queryString = StringUtils.join(
          params.stream()
              .map(p -> p.getLeft() + "=" + p.getRight())
              .collect(Collectors.toList()),
          "&"
      );
    }
  }

  /**
   * A wrapper made with the no-arg constructor fails this until method, path and headers are set;
   * an empty query is allowed.
   */
  public boolean valid() {
    return StringUtils.isNotBlank(httpMethod) && StringUtils.isNotBlank(path) && MapUtils.isNotEmpty(headersWithLowercaseName);
  }

  public String getHttpMethod() {
    return httpMethod;
  }

  public void setHttpMethod(String httpMethod) {
    this.httpMethod = httpMethod;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getQueryString() {
    return queryString;
  }

  public void setQueryString(String queryString) {
    this.queryString = queryString;
  }

  public Map<String, String> getHeadersWithLowercaseName() {
    return headersWithLowercaseName;
  }

  public void setHeadersWithLowercaseName(Map<String, String> headersWithLowercaseName) {
    this.headersWithLowercaseName = headersWithLowercaseName;
  }

  @Override
  public String toString() {
    return "RequestWrapper{" +
        "httpMethod='" + httpMethod + '\'' +
        ", path='" + path + '\'' +
        ", queryString='" + queryString + '\'' +
        ", headersWithLowercaseName=" + headersWithLowercaseName +
        '}';
  }
}
