/*
 * Binds notification records to list rows and keeps each notification's read and dismissed state
 * in a private SharedPreferences file. getView colors each row by its read flag and type code,
 * then renders the text as HTML in a WebView. Text measuring over 1.7 times the drawer width is
 * cut to about 1.3 times that width and ends with a "lire plus" link. Shorter text is marked read
 * at once. Tapping any link in the WebView marks the item read and opens
 * NotificationExtendedDialog with the full text; the close button removes the item and records it
 * as removed.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrefen.prixtel.Listener.OnSubmitClickListener;
import com.solrefen.prixtel.NotificationExtendedDialog;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.NotificationResponse;
import com.solrefen.widget.CircleView;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Told through onListEmpty whenever getCount sees zero items; may be null.
     */
    private NotificationAdapterListener notificationAdapterListener;
    /**
     * Keys are a notification id (true once read) and "removed" plus the id (true once dismissed).
     */
    private final SharedPreferences mSharedPref;
   /**
    * Kept as a field so the dialog's own submit callback can cancel it; only the most recently
    * opened dialog is held.
    */
   private   NotificationExtendedDialog extendedNotificationDialog;

    public NotificationAdapter(Context context, List<NotificationResponse> data, NotificationAdapterListener _notificationAdapterListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.notificationAdapterListener = _notificationAdapterListener;
        mSharedPref = context.getSharedPreferences("notifications_shared_pref", Context.MODE_PRIVATE);
        // The field initializer below runs before this body, so this assignment replaces its empty
        // list. The close button removes items from the caller's own list object.
        this.mData = data;
    }

    private List<NotificationResponse> mData = new ArrayList<NotificationResponse>();

    @Override
    public int getCount() {
        // Fires on every call that sees an empty list, not only on the change to empty, so the
        // listener can be told more than once.
        if (mData.size() == 0 && notificationAdapterListener != null) {
            notificationAdapterListener.onListEmpty();
        }
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A holder is built only for a freshly inflated row; recycled rows get theirs back from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_notification_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bind the data with the holder
        NotificationResponse notification = mData.get(position);

        // A missing key counts as unread: unread rows stay transparent, read rows turn white.
        boolean didAlreadyShow = mSharedPref.getBoolean("" + notification.id, false);
        if (!didAlreadyShow) {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        // Only these four type codes set the circle color. Any other code leaves the color already
        // on the view, which on a recycled row is the previous item's.
        if (notification.type.equalsIgnoreCase("info2000")) {
            holder.typeView.setCircleColor(mContext.getResources().getColor(R.color.coral));
        } else if (notification.type.equalsIgnoreCase("critique2001")) {
            holder.typeView.setCircleColor(mContext.getResources().getColor(R.color.googleplus));
        } else if (notification.type.equalsIgnoreCase("info2002")) {
              holder.typeView.setCircleColor(mContext.getResources().getColor(R.color.appy_card));
        } else if (notification.type.equalsIgnoreCase("info2003")) {
              holder.typeView.setCircleColor(mContext.getResources().getColor(R.color.required_fields));
        }

        String text = notification.texte;

        // Text that fits is fully visible, so it is marked read now. Long text is marked read only
        // when a link in it is tapped.
        boolean isTooLong = isMoreThan2Lines(holder.contentText, text);
        if (isTooLong) {
            text = truncateTextTofit(holder.contentText, text);
        } else {
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putBoolean("" + notification.id, true);
            editor.commit();
        }

        // The position travels in the tag, and the client below reads it back from the clicked
        // view.
        holder.webViewText.setTag(position);
        // Color 0 is fully transparent, so the row background shows through the page.
        holder.webViewText.setBackgroundColor(0);
        String htmlStart = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Gilroy-Medium.otf\")}body {font-family: MyFont;font-size: 13px;text-align: justify;color:#2E2E2F}</style></head><body>";
        String htmlEnd = "</body></html>";
        String myHtmlString = htmlStart + text + htmlEnd;
        holder.webViewText.loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
        holder.webViewText.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                Integer index = (Integer) (view.getTag());
                Log.e("text notification", mData.get(index).texte);
                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putBoolean("" + mData.get(index).id, true);
                editor.commit();
                //show full notification text
                extendedNotificationDialog = new NotificationExtendedDialog(mContext, android.R.style.Theme_Holo_Dialog, mData.get(index).texte, new OnSubmitClickListener() {
                    @Override
                    public void onClick() {
                        extendedNotificationDialog.cancel();
                    }
                });
                extendedNotificationDialog.show();

                return true;
            }
        });


        holder.dateText.setText(notification.date_notif);

        holder.closeButton.setTag(position);
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer index = (Integer) (view.getTag());
                String id = mData.get(index).id;
                // intValue() selects remove(int); passing the Integer itself would resolve to
                // remove(Object).
                mData.remove(index.intValue());
                SharedPreferences.Editor editor = mSharedPref.edit();
                // The dismissal is stored under "removed" plus the id, separate from the read
                // flag.
                editor.putBoolean("removed" + id, true);
                editor.commit();
                // Rebinding rewrites every row's tags, so rows after the removed one get their
                // shifted positions.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public interface NotificationAdapterListener {
        void onListEmpty();
    }

    /**
     * this method will truncate the texte text so it will not exceed 1.3 times the view width
     *
     * @return the texte truncated and with the "lire plus" link
     */
    private String truncateTextTofit(TextView text, String texte) {
        // Measured with contentText's paint on the raw string, any markup included.
        float textWidth = text.getPaint().measureText(texte);
        int textviewWidth = (int) mContext
                .getResources()
                .getDimension(R.dimen.navigation_message_drawer_width);
        // This equals 1.3 × width / textWidth. With width 300 and text measuring 600, the ratio is
        // 1 - (600 - 390) / 600 = 0.65, so a 200-character text keeps its first 130 characters.
        float ratio = 1 - ((textWidth - (textviewWidth * 1.3f)) / textWidth);

        String result = texte.substring(0, Math.round(texte.length() * ratio));
        result += "... <a style='color:#7e7e7e' href=\"http://lireplus\">lire plus</a>";
        return result;
    }

    /**
     * this method will return true if the text is wider than 1.7 times the textview width, and false otherwise
     */
    private boolean isMoreThan2Lines(TextView text, String newText) {


        // With a 300 px drawer width the limit is 510, so text measuring 600 counts as too long
        // and text measuring 500 does not.
        float textWidth = text.getPaint().measureText(newText);
        int textviewWidth = (int) mContext
                .getResources()
                .getDimension(R.dimen.navigation_message_drawer_width);
        Log.e("text notification", "text is too large ? " + textviewWidth);
        return (textWidth > 1.7 * textviewWidth);
    }

    public static class ViewHolder {
        // too much use of getById findViewById is not good, that's why use
        // ViewHodler
        public TextView contentText;
        public TextView dateText;
        public CircleView typeView;
        public WebView webViewText;
        public ImageButton closeButton;

        public ViewHolder(View views) {
            // contentText is used only for its paint when measuring; the visible text goes to
            // webViewText.
            contentText = (TextView) views.findViewById(R.id.notification_text);
            dateText = (TextView) views.findViewById(R.id.notification_date);
            typeView = (CircleView) views.findViewById(R.id.notification_type);
            closeButton = (ImageButton) views.findViewById(R.id.notification_close);
            webViewText = (WebView) views.findViewById(R.id.notification_webview);
        }
    }
}
