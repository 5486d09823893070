/*
 * Shows an HTML string in a title-less dialog that cannot be cancelled, and passes close-button
 * clicks to a listener supplied by the caller.
 */
package com.solrefen.prixtel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.solrefen.prixtel.Listener.OnSubmitClickListener;

public class NotificationExtendedDialog extends Dialog {

    private WebView webView;
    private ImageButton closebutton;

    public NotificationExtendedDialog(Context context, int theme, String data, final OnSubmitClickListener submitClickListener) {
        super(context, theme);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_extended_notification);
        setCancelable(false);

        webView = (WebView) findViewById(R.id.notification_webview);
        // Color 0 is fully transparent, so the dialog layout shows behind the HTML.
        webView.setBackgroundColor(0);
        // With a null base URL the string is rendered as inline HTML decoded as UTF-8.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);


        closebutton = (ImageButton) findViewById(R.id.notification_close);
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only notifies the listener; dismissing the dialog is left to it.
                if (submitClickListener != null) {
                    submitClickListener.onClick();
                }
            }
        });
    }
}
