/*
 * Displays a web page in a WebView with JavaScript enabled. The base class's loading view is shown
 * while a page loads and hidden when it finishes. newInstance packs the section number, the URL, a
 * second string and the navigation flag into arguments, which onCreate unpacks before onCreateView
 * loads the URL. A load error shows a service error message and asks the activity to attach
 * section 0. The flag decides whether links open in an external app or inside the WebView.
 */
package com.solrefen.prixtel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyAsyncFragment;

public class WebviewFragment extends MyAsyncFragment {

    /**
     * Argument keys shared by newInstance and onCreate; both must use the same constants.
     */
    private static final String ARG_URL = "URL";
    private static final String ARG_USERNAME_RANDOM_PASSWORD = "PARAM2";
    private static final String ARG_SHOULD_OVERRIDE_URL_LOADING = "PARAM3";

    private String url;
    private String usernameRandomPassword;
    private boolean shouldOverrideUrlLoading;
    public WebView webview;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static WebviewFragment newInstance(int sectionNumber, String url,
                                              String _usernameRandomPassword, boolean _shouldOverrideUrlLoading) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_URL, url);
        args.putString(ARG_USERNAME_RANDOM_PASSWORD, _usernameRandomPassword);
        args.putBoolean(ARG_SHOULD_OVERRIDE_URL_LOADING, _shouldOverrideUrlLoading);
        fragment.setArguments(args);
        return fragment;
    }

    public WebviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is constructed directly, the fields keep their
        // defaults: a null URL and a false flag.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            usernameRandomPassword = getArguments().getString(ARG_USERNAME_RANDOM_PASSWORD);
            shouldOverrideUrlLoading = getArguments().getBoolean(ARG_SHOULD_OVERRIDE_URL_LOADING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);


        webview = (WebView) rootView.findViewById(R.id.webview_fragment);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoadingView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Each reported error runs doOnError, so a page with several failures can run it
                // more than once.
                doOnError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverrideUrlLoading_local;

                // When the flag is set, every navigation the page starts, such as a link click,
                // goes to an external ACTION_VIEW activity, and returning true keeps the WebView
                // from loading it. The first loadUrl does not pass through here. When no app
                // handles the URL, the error message is shown and the page stays.
                if (shouldOverrideUrlLoading) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        DisplayMessageUtilities.ShowWsErrorMessage(parentActivity);
                    }

                    shouldOverrideUrlLoading_local = true;
                } else {
                    // Without the flag the base client decides, and it lets the WebView load the
                    // link itself.
                    shouldOverrideUrlLoading_local = super.shouldOverrideUrlLoading(view, url);
                }

                return shouldOverrideUrlLoading_local;
            }
        });


        // A missing URL argument is replaced, so loadUrl is never handed null.
        if (url == null) {
            url = "";
        }


        webview.loadUrl(url);

        return rootView;
    }

    /**
     * No background work is done; both async hooks return null.
     */
    @Override
    protected Object doInBackground() {
        return null;
    }

    @Override
    protected Void doOnPostExecute(Object o) {
        return null;
    }

    @Override
    public void doOnError() {
        // Shows the error message, then asks the activity to attach section 0.
        DisplayMessageUtilities.ShowWsErrorMessage(parentActivity);
        parentActivity.attachFragmentAndUpdateMenu(0);
    }
}
