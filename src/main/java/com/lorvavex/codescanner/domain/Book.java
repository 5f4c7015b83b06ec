/*
 * Looks up book details for an ISBN as JSON and flattens them into a plain result object. The URL
 * template is read from default shared preferences, with an Open Library details query as the
 * fallback, and the ISBN fills its %s. The network helper calls back either with parsed JSON or
 * with an error code. Both paths end by calling the caller's listener when one is given, and null
 * stands for any failure.
 */
package com.lorvavex.codescanner.domain;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorvavex.codescanner.util.Logger;
import com.lorvavex.codescanner.util.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book {
    public String title;
    public String subtitle;
    /**
     * Holds the title alone when the subtitle is missing or empty, otherwise "title - subtitle".
     * Only asyncGetBookInfo sets it.
     */
    public String titleWithSubtitle;
    /**
     * Author names are joined with ", ", and the field is null when the response has no authors
     * array.
     */
    public String authors;
    public String publishers;
    public String published;
    public String edition;
    /**
     * Cover and url come from the top-level ISBN entry, not from its details object.
     */
    public String cover;
    public String url;


    /**
     * The preference template needs exactly one %s for the ISBN, because String.format throws when
     * the template asks for more arguments than the one given.
     */
    public static void asyncGetBookInfo(Context context, final String isbn, final OnGetBookInfo onGetBookInfo) {
        String urlAddress = String.format(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_book_info_url", "https://openlibrary.org/api/books?bibkeys=ISBN:%s&jscmd=details&format=json"), isbn);

        NetworkHelper.asyncHttpGetJson(context, urlAddress, null, new NetworkHelper.OnJsonReadyListener() {

            @Override
            public void onJsonReady(JSONObject json) {

                try {
                    // The response is keyed by "ISBN:" plus the exact isbn passed in. An unknown
                    // ISBN makes getJSONObject throw, and the catch turns that into a null result.
                    JSONObject bookInfo = json.getJSONObject("ISBN:" + isbn);
                    JSONObject details = bookInfo.getJSONObject("details");
                    Book book = new Book();
                    // Each optional key is checked with has(), so a missing key becomes null
                    // instead of throwing.
                    book.title = details.has("title") ? details.getString("title") : null;
                    book.subtitle = details.has("subtitle") ? details.getString("subtitle") : null;
                    book.authors = details.has("authors") ? getAuthors(details.getJSONArray("authors")) : null;
                    book.publishers = details.has("publishers") ? getPublishers(details.getJSONArray("publishers")) : null;
                    book.published = details.has("publish_date") ? details.getString("publish_date") : null;
                    book.edition = details.has("edition_name") ? details.getString("edition_name") : null;
                    book.cover = bookInfo.has("thumbnail_url") ? bookInfo.getString("thumbnail_url") : null;
                    book.url = bookInfo.has("info_url") ? bookInfo.getString("info_url") : null;

                    // Example: title "Dune" with subtitle "Deluxe Edition" gives "Dune - Deluxe
                    // Edition", while an empty subtitle gives just "Dune".
                    if (book.subtitle == null || book.subtitle.isEmpty())
                        book.titleWithSubtitle = book.title;
                    else
                        book.titleWithSubtitle = book.title + " - " + book.subtitle;

                    if (onGetBookInfo != null)
                        onGetBookInfo.onGetBookInfoReady(book);
                }
                catch (Exception ex) {
                    // Any parse failure is logged and then reported as null, so the caller still
                    // gets an answer.
                    Logger.error(ex);

                    if (onGetBookInfo != null)
                        onGetBookInfo.onGetBookInfoReady(null);
                }
            }

            @Override
            public void onError(int responseCode) {

                if (onGetBookInfo != null)
                    onGetBookInfo.onGetBookInfoReady(null);
            }
        });
    }

    /**
     * Joins the "name" of each entry with ", ". For example, two authors A and B give "A, B", an
     * empty array gives an empty string, and an entry without a name throws.
     */
    private static String getAuthors(JSONArray authors) throws JSONException {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < authors.length(); i++) {
            if (i > 0) {
                builder.append(", ");
            }

            builder.append(authors.getJSONObject(i).getString("name"));
        }

        return builder.toString();
    }


    /**
     * Joins the same way as getAuthors, but the entries here are plain strings.
     */
    private static String getPublishers(JSONArray publishers) throws JSONException {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < publishers.length(); i++) {
            if (i > 0) {
                builder.append(", ");
            }

            builder.append(publishers.getString(i));
        }

        return builder.toString();
    }

    /**
     * Receives the parsed Book, or null when the lookup or parsing failed.
     */
    public interface OnGetBookInfo {
        void onGetBookInfoReady(Book book);
    }
}
