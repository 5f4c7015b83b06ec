/*
 * Shows an ISBN barcode as a book card that starts with placeholder text and fills in when a book
 * lookup reports back. onCreateView builds the shared header through the base class. It then adds
 * each label and value as separate views, so a missing field can be hidden as a pair. Finally it
 * starts the lookup, whose callback writes into those views. The bookUrl field is shared between
 * the lookup callback and the online button, so the button opens whichever URL is current at the
 * moment it is tapped.
 */
package com.lorvavex.codescanner.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.domain.Book;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.Logger;

import java.net.URLEncoder;

public class ISBNResultFragment extends ResultFragment {

    /**
     * Starts as a web search URL for the ISBN and is replaced by the lookup's own URL when one
     * arrives; the click handler reads it at click time rather than capturing it.
     */
    private String bookUrl;

    public ISBNResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run first: it inflates the layout and sets icon and this.container, which every
        // line below uses.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        icon.setImageResource(R.mipmap.icon_isbn);
        // The loading text is non-empty, so this call always adds the pair and returns a view that
        // the callback can overwrite.
        final TextView title = addContentWithLabel(this.container, getString(R.string.label_book_title), getString(R.string.label_loading));
        addContentWithLabel(this.container, getString(R.string.label_isbn), barcode.rawValue);
        // Unlike the title, the label and value are added separately here so the callback can hide
        // both when the field is absent.
        final TextView authorLabel = addLabel(this.container, getString(R.string.label_author));
        final TextView author = addContent(this.container, getString(R.string.label_loading));
        final TextView publisherLabel = addLabel(this.container, getString(R.string.label_publisher));
        final TextView publisher = addContent(this.container, getString(R.string.label_loading));
        final TextView publishedLabel = addLabel(this.container, getString(R.string.label_published_on));
        final TextView published = addContent(this.container, getString(R.string.label_loading));
        final TextView editionLabel = addLabel(this.container, getString(R.string.label_edition));
        final TextView edition = addContent(this.container, getString(R.string.label_loading));
        // URLEncoder turns spaces into plus signs and escapes other reserved characters, so the
        // raw value fits in the query fragment.
        bookUrl = "https://www.google.com.sg#q=isbn+" + URLEncoder.encode(barcode.rawValue);

        this.addButton(this.container, getString(R.string.action_online), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bookUrl));
                    startActivity(browserIntent);
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.msg_err_view_book_online), Toast.LENGTH_LONG).show();
                    Logger.error(e);
                }
            }
        });

        // Search for the book info
        Book.asyncGetBookInfo(getContext(), barcode.rawValue, new Book.OnGetBookInfo() {
            @Override
            public void onGetBookInfoReady(Book book) {
                // A null book means no match: the else branch writes not-found into every field
                // and keeps all labels visible.
                if (book != null) {

                    // Populate data
                    title.setText(book.titleWithSubtitle);

                    if (book.authors != null) {
                        author.setText(book.authors);
                    }
                    else {
                        author.setVisibility(View.GONE);
                        authorLabel.setVisibility(View.GONE);
                    }

                    if (book.publishers != null) {
                        publisher.setText(book.publishers);
                    }
                    else {
                        publisher.setVisibility(View.GONE);
                        publisherLabel.setVisibility(View.GONE);
                    }

                    if (book.published != null) {
                        published.setText(book.published);
                    }
                    else {
                        published.setVisibility(View.GONE);
                        publishedLabel.setVisibility(View.GONE);
                    }

                    if (book.edition != null) {
                        edition.setText(book.edition);
                    }
                    else {
                        edition.setVisibility(View.GONE);
                        editionLabel.setVisibility(View.GONE);
                    }

                    // Without a URL from the lookup, the search URL set above stays in use.
                    if (book.url != null) {
                        bookUrl = book.url;
                    }
                }
                else {
                    title.setText(getString(R.string.label_not_found));
                    author.setText(getString(R.string.label_not_found));
                    publisher.setText(getString(R.string.label_not_found));
                    published.setText(getString(R.string.label_not_found));
                    edition.setText(getString(R.string.label_not_found));
                }
            }
        });

        return view;
    }

    @Override
    public String getData() {

        // Only the scanned ISBN goes into shared or copied text, never the looked-up details; the
        // result is the ISBN label, a colon and space, the raw value and a newline.
        return formatLabelsAndValues(new String[] {
                getString(R.string.label_isbn), barcode.rawValue,
        });
    }

    @Override
    public void trackScreenView() {

        Analytics.trackScreenView(Analytics.ISBN_RESULT);
    }
}
