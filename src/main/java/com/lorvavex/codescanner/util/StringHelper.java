package com.lorvavex.codescanner.util;

public class StringHelper {
  /**
   * Joins in order, so {"a","b"} with ", " gives "a, b". An empty array gives "".
   */
  public static String join(String[] array, String separator) {
    StringBuilder builder = new StringBuilder();
    for (String element : array) {
      if (builder.length() > 0)
        builder.append(separator);
      builder.append(element);
    }
    return builder.toString();
  }
}
