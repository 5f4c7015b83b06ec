package com.lorvavex.codescanner.util;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;

public class RichTextHelper {
  /**
   * create HTML text with rich links
   * links whose URL is a key in the map get their handler run when tapped,
   * which means it is up to the handler to determine what to do
   *
   * @param text input text with links
   * @param links handlers keyed by link URL
   * @return new spannable text with link handlers
   */
  public static SpannableStringBuilder buildRichTextWithLinks(@NonNull String text, @NonNull Map<String, Runnable> links) {
    // Links whose URL is not a key in the map keep their URLSpan and its default behaviour.
    Spanned html = Html.fromHtml(text);
    final SpannableStringBuilder richText = new SpannableStringBuilder(html);
    // getSpans returns an array, so adding and removing spans inside the loop does not disturb the
    // iteration.
    for (URLSpan span : richText.getSpans(0, html.length(), URLSpan.class)) {
      int start = richText.getSpanStart(span);
      int end = richText.getSpanEnd(span);
      int flags = richText.getSpanFlags(span);

      if (links.containsKey(span.getURL())) {
        final Runnable handler = links.get(span.getURL());

        // The replacement covers the same range with the same flags. Handler exceptions are logged
        // so a tap cannot crash the app.
        richText.setSpan(new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            try {
              handler.run();
            } catch (Exception ex) {
              Logger.error("RichTextHelper::buildRichTextWithLinks(): error in link handler: %s", ex.getMessage());
            }
          }
        }, start, end, flags);
        // Removing the URLSpan stops the default URL opening, so only the handler runs.
        richText.removeSpan(span);
      }
    }

    return richText;
  }

  /**
   * Bold text is scaled by multiplier and drawn in styleColor, for example 1.5 making <b> text
   * 150% size. Italic text gets regularColor. The original StyleSpans are kept, so bold stays
   * bold.
   */
  public static SpannableStringBuilder buildRichTextWithEnlargedText(@NonNull String text, float multiplier, int styleColor, int regularColor) {
    Spanned html = Html.fromHtml(text);
    final SpannableStringBuilder richText = new SpannableStringBuilder(html);
    for (StyleSpan span : richText.getSpans(0, html.length(), StyleSpan.class)) {
      int start = richText.getSpanStart(span);
      int end = richText.getSpanEnd(span);
      int flags = richText.getSpanFlags(span);

      switch (span.getStyle()) {
        case Typeface.BOLD: {
          richText.setSpan(new RelativeSizeSpan(multiplier), start, end, flags);
          richText.setSpan(new ForegroundColorSpan(styleColor), start, end, flags);
          break;
        }
        case Typeface.ITALIC: {
          richText.setSpan(new ForegroundColorSpan(regularColor), start, end, flags);
          break;
        }
      }
    }

    return richText;
  }
}
