package com.lorvavex.codescanner.util;

import android.content.Context;
import android.util.TypedValue;

public class MetricHelper {
  /**
   * Converts density-independent pixels to pixels for the screen density of context.
   */
  public static int dipToPixel(Context context, int dip) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
        context.getResources().getDisplayMetrics());
  }
}
