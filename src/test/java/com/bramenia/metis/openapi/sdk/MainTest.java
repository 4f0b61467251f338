/*
 * Runs Main.main with standard output redirected into a buffer, then checks the result. Main must
 * print exactly two lines: a timestamp header in epoch seconds and an FX-HMAC-SHA256 Authorization
 * header with a 64-character lower-case hex signature.
 */
package com.bramenia.metis.openapi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainTest {

  @Test
  public void printsTimestampAndAuthorizationHeaders() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // This is read before the run so the printed seconds can be bounded from below. The upper
    // bound allows one extra second in case the clock ticks during the check.
    long before = System.currentTimeMillis() / 1000;
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      Main.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // \\R splits on any line break, so the count does not depend on the platform separator.
    List<String> lines = Arrays.asList(new String(buffer.toByteArray(), StandardCharsets.UTF_8).split("\\R"));
    assertEquals(2, lines.size());
    String timestamp = lines.stream().filter(l -> l.startsWith("X-FX-Timestamp ")).findFirst().get();
    long seconds = Long.parseLong(timestamp.substring("X-FX-Timestamp ".length()));
    assertTrue(seconds >= before && seconds <= System.currentTimeMillis() / 1000 + 1);
    assertTrue(lines.stream().anyMatch(l -> l.matches("Authorization FX-HMAC-SHA256 Credential=appId/, "
        + "SignedHeaders=content-type;host, Signature=[0-9a-f]{64}")));
  }
}
