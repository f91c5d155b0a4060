/*
 * Parses a JSON test feed with Jackson into capability sets; the constructor only stores the feed
 * string, which is read when convert runs.
 */
package com.pelsarel.optimuscloud.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openqa.selenium.remote.DesiredCapabilities;

public class TestFeedToDesiredCapConverter {

  private String testFeed;

  public TestFeedToDesiredCapConverter(String testFeed) {
    this.testFeed = testFeed;
  }

  /**
   * The feed is a JSON array of capability objects; each becomes one DesiredCapabilities, in order.
   */
  public List<DesiredCapabilities> convert() throws IOException {
    // Invalid JSON, or a feed that is not an array of objects, makes Jackson throw an IOException.
    List<Map<String, Object>> capabilities =
        new ObjectMapper().readValue(testFeed, new TypeReference<List<Map<String, Object>>>() {});
    // For example, "[]" yields an empty list.
    return capabilities.stream().map(DesiredCapabilities::new).collect(Collectors.toList());
  }
}
