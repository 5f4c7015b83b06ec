/*
 * Joins the elements with the separator between each pair; {"a","b"} with ", " gives "a, b".
 */
package com.lorvavex.codescanner.util;

public class StringHelper {
  public static String join(String[] array, String separator) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < array.length; i++) {
      if (i > 0)
        builder.append(separator);
      builder.append(array[i]);
    }
    return builder.toString();
  }
}
