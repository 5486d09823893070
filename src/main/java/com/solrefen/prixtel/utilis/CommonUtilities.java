/*
 * Holds the app's fixed server endpoints and a set of static helpers that screens call directly.
 * The helpers store and read strings, booleans and string sets in the default SharedPreferences,
 * and the login URL builders and the phone-line picker go through those same keys ("EMAIL",
 * "PASSWORD", "tels", "tel"). Other helpers resolve a redirect on a background thread, broadcast a
 * message to the UI, size a ListView to its rows, style the action bar and fill a line chart. The
 * picker keeps the dialog it opens in one static field. That field is shared by every screen that
 * uses the picker.
 */
package com.solrefen.prixtel.utilis;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.solrefen.prixtel.ChoixLigneDialog;
import com.solrefen.prixtel.ContainerActivity;
import com.solrefen.prixtel.R;
import com.solrefen.utilis.FontCache;
import com.solrefen.utilis.NetworkManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Final class with only static members, so no instance is needed; every endpoint below is built
 * from one of the base URL constants at class-load time.
 */
public final class CommonUtilities {
    // give your server registration url here
    public static final String PRIXTEL_BASE_URL = "https://www.mobile-operator.example";
    /**
     * Prefix for every PxlCommon, SSO and AppliMobile endpoint below, so changing it moves all of
     * them together.
     */
    public final static String PRIXTEL_SERVER_URL = "https://www.mobile-operator.example/pws/";

    public static final String BACK_OFFICE_URL = "http://172.16.21.58/AndroidPushNotificationServerPhp/register.php";

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // Placeholder Google Project Number

    public static final String FORFAIT_PRIXTEL_URL = "http://www.mobile-operator.example/forfait-mobile";
    /**
     * Prefix for the token, modulo, notification and campaign endpoints below. Some of those
     * append a path with a leading slash and some without, so the joined strings differ in that
     * respect.
     */
    public static final String BACK_OFFICE_SERVER_URL = "http://backoffice.example/";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "AndroidHive GCM";

    /**
     * Action string of the broadcast sent by displayMessage; a receiver must register for this
     * exact action to get the message.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    /**
     * Extra key under which displayMessage puts the text, and under which a receiver reads it
     * back.
     */
    public static final String EXTRA_MESSAGE = "message";

    public static final String WS_HOME_ESPACE_CLIENT_IMAGE = PRIXTEL_BASE_URL + "/redirect/images/?cle=footer1";
    public static final String WS_HOME_FORFAIT_IMAGE = PRIXTEL_BASE_URL + "/redirect/images/?cle=footer2";
    public final static String WS_HOME_MODULO_IMAGE = "http://cdn.mobile-operator.example/sources/operator/appli/images/footer_espace_client_20161102.png";

    // API PPE
    public static final String WS_AUTHENTIFICATION_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/authentification";
    public static final String WS_DERNIERE_FACTURES_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/getpredetail-by-tel";
    public static final String WS_LIST_FACTURES_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/get-factures";
    public static final String WS_DECONNEXION_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/deconnexion";
    public static final String WS_COMMANDE_OFFRE_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/commande-offre";
    public static final String WS_SUIVI_CONSO_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/suivi-conso";
    public static final String WS_CATALOGUE_OFFRE_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/catalogue-offre";
    public static final String WS_INFO_COMPTE_URL = PRIXTEL_SERVER_URL + "PxlCommon/Common/infocompte";
    public static final String WS_PORTA_DATES = PRIXTEL_SERVER_URL + "PxlCommon/Common/get-porta-dates";
    public static final String WS_AIDE = PRIXTEL_SERVER_URL + "SSO/authentication/log-in";
    // FIN API PPE

    public static final String DEFAULT_PHONE_NUMBER = "9999999999";

    // Mobile AppliMobile
    public static final String WS_CREATION_COMPTE_URL = PRIXTEL_SERVER_URL + "AppliMobile/Ws/creation-compte";
    public static final String WS_ACTIVATION_COMPTE_URL = PRIXTEL_SERVER_URL + "AppliMobile/Ws/activation-compte";
    public static final String WS_OPTION_SET_URL = PRIXTEL_SERVER_URL + "AppliMobile/Ws/option-set";
    public static final String WS_GET_FACTURE_URL = PRIXTEL_SERVER_URL + "AppliMobile/Ws/get-facture-pdf";
    public static final String WS_ENVOI_ACTIVATION_COMPTE_URL = PRIXTEL_SERVER_URL + "AppliMobile/Ws/envoi-code-authentification";
    public static final String WS_COMMANDE_NOTIFICATION_URL = PRIXTEL_SERVER_URL + "AppliMobile/Ws/notifications";
    public static final String WS_IGRAAL = PRIXTEL_SERVER_URL + "PxlCommon/Common/get-igraal-vouchers";

    // FIN Mobile AppliMobile

    public static final String WS_REGISTER_URL = BACK_OFFICE_SERVER_URL + "/api/storeTokenDevice";
    public static final String WS_MODULO = BACK_OFFICE_SERVER_URL + "api/modulo";
    public static final String WS_MODULOS = BACK_OFFICE_SERVER_URL + "api/modulos";
    public static final String WS_NB_MODULOS = BACK_OFFICE_SERVER_URL + "api/nb_modulos";
    public static final String WS_BO_NOTIFICATIONS_URL = BACK_OFFICE_SERVER_URL + "/api/notifications";
    public static final String WS_UNREGITER_STATUS = BACK_OFFICE_SERVER_URL + "/api/disableNotifications";
    public static final String WS_NOTIFICATION_STATUS = BACK_OFFICE_SERVER_URL + "/api/statusNotification";
    // Compagne modulon 4 A GAGNER ************************************************************************
    public static final String WS_CAMPAGNE_OUTCOMES = BACK_OFFICE_SERVER_URL + "/api/campaignsOutcomes";
    public static final String WS_COMPAGNE_UPDATE = BACK_OFFICE_SERVER_URL + "/api/campaignsUpdate";
    public static final String WS_CAMPAGNE_DATA = BACK_OFFICE_SERVER_URL + "/api/campaignsData";
    public static final String WS_COMPAGNE_TIRAGE = BACK_OFFICE_SERVER_URL + "/api/lottery";
    public static final String WS_COMPAGNE_RESET_OUTCOME = BACK_OFFICE_SERVER_URL + "/api/campaignsResetOutcome";
    public static final String WS_COMPAGNE_GOOD_DEALS = BACK_OFFICE_SERVER_URL + "/api/gooddeals";
    public static final String WS_SUPERSONIC = "http://www.supersonicads.com/delivery/mobilePanel.php";

    public static final String WS_JWT_DIMELO = "https://beta.mobile-operator.example/pws/SSO/authentication/generate-dimelo-mobile-key";

    /**
     * Six distinct string codes, "1" through "6", kept as strings rather than ints so callers
     * compare them with equals.
     */
    public static final String ACCUEIL = "1";
    public static final String APPS_GRATUITES = "2";
    public static final String BONS_PLANS = "3";
    public static final String GRATTEZ_GAGNEZ = "4";
    public static final String AIDE = "5";
    public static final String MODULO = "6";
    public static final String WS_APP_GRATIS = "http://content-api.appgratis.com/json/";

    /**
     * Holds the last dialog opened by setChoixLigneDialog, so the submit callback can cancel it.
     * Because it is static, opening a second picker replaces the reference before the first one is
     * closed.
     */
    private static ChoixLigneDialog choixLigneDialog;

    //SOCKET TIME
    public static int MY_SOCKET_TIMEOUT_MS = 15000;

    /**
     * Builds a single-sign-on login URL from the email and password saved in preferences. It
     * returns null when either preference is missing.
     */
    public static String getDimeloURL(Context context) {
        String url = null;
        String email = getData(context, "EMAIL");
        String password = getData(context, "PASSWORD");
        // Uri.encode returns null for a null argument, so the null check below still catches a
        // missing preference after encoding. Characters such as '@' or '&' are percent-escaped so
        // they cannot break the query string.
        email = Uri.encode(email);
        password = Uri.encode(password);
        if (password != null && email != null)
            url = PRIXTEL_SERVER_URL + "SSO/authentication/log-in?email=" + email + "&pwd=" + password + "&sha1=0&service=http://assistance.mobile-operator.example";
        return url;
    }

    /**
     * Same stored credentials and encoding as getDimeloURL; only the trailing callback parameter
     * differs, and the result is null when either value is missing.
     */
    public static String getEspaceClientURL(Context context) {
        String url = null;
        String email = getData(context, "EMAIL");
        String password = getData(context, "PASSWORD");
        email = Uri.encode(email);
        password = Uri.encode(password);
        if (password != null && email != null)
            url = PRIXTEL_SERVER_URL + "SSO/authentication/log-in?email=" + email + "&pwd=" + password + "&callback=https://www.mobile-operator.example/client";
        return url;
    }

    /**
     * Joins the three values onto the invoice endpoint as given, without encoding. For example,
     * token "t", pdf "x" and periode "p" give WS_GET_FACTURE_URL + "?token=t&pdf=x&periode=p". Any
     * null argument yields null.
     */
    public static String getDownloadFactureURL(String token, String pdf, String periode) {
        String url = null;

        if (token != null && pdf != null && periode != null)
            url = WS_GET_FACTURE_URL + "?token=" + token + "&pdf=" + pdf + "&periode=" + periode;
        else
            url = null;
        return url;
    }

    // Resolves the redirect target of the URL on a background thread; falls back to the given URL on failure
    public static void getFinalURL(final String _url, final OnFetchFinalURLListener listener) {
        // The network call runs on a new thread, so the listener is also called on that thread. A
        // listener that touches views must post back to the UI thread.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        URL url = new URL(NetworkManager.rewriteUrl(_url));
                        HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                        // Turning off redirect following keeps the 3xx response itself, whose
                        // Location header names the target instead of the target's content.
                        ucon.setInstanceFollowRedirects(false);
                        // Reading a header triggers the request. If the response has no Location
                        // header this is null, new URL(null) then throws MalformedURLException,
                        // and the listener gets the original URL.
                        String location = ucon.getHeaderField("Location");
                        ucon.disconnect();
                        URL secondURL = new URL(location);
                        if (listener != null)
                            listener.onFetch(secondURL.toString());
                    } catch (MalformedURLException e) {
                        if (listener != null)
                            listener.onFetch(_url);
                    } catch (IOException e) {
                        if (listener != null)
                            listener.onFetch(_url);
                    }
                } catch (Exception e) {
                    // Outer catch covers anything else thrown, such as errors from rewriteUrl.
                    // Every path ends in exactly one onFetch call when a listener is given.
                    if (listener != null)
                        listener.onFetch(_url);
                }
            }
        });
        th.start();
    }

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Sent as an unrestricted broadcast; the message reaches only receivers registered for
        // DISPLAY_MESSAGE_ACTION.
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing for a null activity or when no view has focus, because the window token comes
     * from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * commit writes synchronously before returning, so a getData call right after sees the new
     * value; its boolean result is ignored.
     */
    public static void saveData(Context context, String key, String data) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * Takes a Boolean but putBoolean needs a primitive, so a null argument throws on unboxing.
     */
    public static void saveBooleanData(Context context, String key, Boolean data) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    /**
     * Stores a set of strings. setChoixLigneDialog reads the "tels" set written this way.
     */
    public static void saveListData(Context context, String key, Set<String> data) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(key, data);
        editor.commit();
    }

    /**
     * Returns null when the key was never saved. The URL builders above rely on this null to
     * detect missing credentials.
     */
    public static String getData(Context context, String key) {
        String data = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        data = sharedPref.getString(key, null);
        return data;
    }

    /**
     * A missing key reads as false, so "never saved" and "saved false" look the same to callers.
     */
    public static Boolean getBooleanData(Context context, String key) {
        Boolean data = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        data = sharedPref.getBoolean(key, false);
        return data;
    }

    /**
     * Returns null when the key is absent, which setChoixLigneDialog treats as "no lines known"
     * and hides the picker.
     */
    public static Set<String> getListData(Context context, String key) {
        Set<String> data = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        data = sharedPref.getStringSet(key, null);
        return data;
    }

    /**
     * Like getData(context, key), but the caller chooses the value returned for a missing key.
     */
    public static String getData(Context context, String key, String defaultData) {
        String data = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        data = sharedPref.getString(key, defaultData);
        return data;
    }

    /**
     * Convenience overload that adds no extra height.
     */
    public static void setListViewHeightBasedOnChildren(ListView myListView) {
        setListViewHeightBasedOnChildren(myListView, 0);
    }

    /**
     * Sets the list's height to the sum of all rows so it can sit inside a scrolling parent
     * without scrolling itself. Each row is built by the adapter and measured at the list's
     * current width with unbounded height. The list must therefore already have been measured, or
     * every row is measured at width 0.
     */
    public static void setListViewHeightBasedOnChildren(ListView myListView, int heightToAdd) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter != null) {            //check adapter if null
            int totalHeight = 0;
            int listWidth = myListView.getMeasuredWidth();

            for (int size = 0; size < myListAdapter.getCount(); size++) {
                // A new view is inflated for every position (no recycled view is passed), so the
                // cost grows with the adapter count.
                View mView = myListAdapter.getView(size, null, myListView);
                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                listWidth,
                                View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED));

                totalHeight += mView.getMeasuredHeight();
                Log.w("HEIGHT" + size, String.valueOf(totalHeight));
            }

            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            // Rows plus one divider between each pair plus the extra. For example, rows of 40, 50
            // and 60 px with a 2 px divider and heightToAdd 10 give 150 + 2×2 + 10 = 164.
            params.height = totalHeight
                    + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1)) + heightToAdd;
            Log.i("CommonUtilities", "Total height : " + params.height);
            myListView.setLayoutParams(params);

            // Setting the params alone does not re-measure the list; this call asks for a new
            // layout pass.
            myListView.requestLayout();


        }

    }

    public static void setCustomActionBar(Activity context) {
        // Passes -1, which the three-argument version turns into the launcher icon.
        setCustomActionBar(context, context.getResources().getColor(R.color.actionbar_background), -1);
    }

    /**
     * Uses the transparent icon instead of the launcher one.
     */
    public static void setCustomActionBar(Activity context, int backgroundColor) {
        setCustomActionBar(context, backgroundColor, R.mipmap.ic_prixtel_transparent);
    }

    public static void setCustomActionBar(Activity context, int backgroundColor, int iconID) {
        // Looks up the platform's internal title view by name. The null check below skips the font
        // change when that view is not found.
        int titleId = context.getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) context.findViewById(titleId);
        if (abTitle != null)
            abTitle.setTypeface(FontCache.get(0, context));

        ActionBar bar = context.getActionBar();
        // -1 selects the launcher icon; any other value is used as a resource id.
        bar.setIcon(iconID == -1 ? R.mipmap.ic_launcher : iconID);
        bar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    /**
     * Replaces the whole action bar content with the custom layout. DISPLAY_SHOW_CUSTOM becomes
     * the only display option, so the default title and icon are hidden.
     */
    public static void setCustomCentredActionBar(Activity context, String title, View.OnClickListener listener) {
        context.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View convertView = LayoutInflater.from(context).inflate(R.layout.actionbar, null);
        context.getActionBar().setCustomView(convertView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        TextView txtTitle = (TextView) convertView.findViewById(R.id.actionbar_title);
        ImageView imgBack = (ImageView) convertView.findViewById(R.id.actionbar_btn);
        txtTitle.setText(title);
        // The button only triggers the caller's listener; any back navigation has to be done by
        // that listener.
        imgBack.setOnClickListener(listener);

    }

    /**
     * Assumes the home view's parent holds an ImageView as its first child. If the layout differs,
     * the cast or a null throws, the exception is swallowed, and nothing changes.
     */
    public static void setHomeAsUpIndicator(Activity context, int ressource) {
        try {
            ViewGroup view = (ViewGroup) context.findViewById(android.R.id.home).getParent();
            ImageView img = (ImageView) view.getChildAt(0);
            img.setImageResource(ressource);
        } catch (Exception e) {
        }
    }

    /**
     * Wires a button that lets the user switch between saved phone lines. The button and arrow
     * stay visible only when the "tels" set exists, a listener and button are given, and there is
     * more than one line. Otherwise both are hidden.
     */
    public static void setChoixLigneDialog(final ContainerActivity context, Button btnChangeLigne, ImageView imgArrow, final OnChoixLigneSelectedListener listener) {
        Set<String> tels = CommonUtilities.getListData(context, "tels");
        if (tels != null && listener != null && btnChangeLigne != null) {
            btnChangeLigne.setVisibility(View.VISIBLE);
            if (imgArrow != null)
                imgArrow.setVisibility(View.VISIBLE);
            // Copied once into a list so that the position returned by the dialog indexes the same
            // order the dialog was built from.
            final List<String> listLinesMobiles = new ArrayList<String>(tels);
            if (tels.size() > 1) {
                btnChangeLigne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current line is taken from the listener at click time, not at setup,
                        // so the dialog reflects any change made since wiring.
                        choixLigneDialog = new ChoixLigneDialog(context, android.R.style.Theme_Holo_Dialog, true, listLinesMobiles, listener.getTel(), new ChoixLigneDialog.OnSubmitClickListener() {
                            @Override
                            public void onClick(int position) {
                                // Persists the choice under "tel", then updates the activity and
                                // notifies the listener, in that order. By the time the callback
                                // runs, a later getData(context, "tel") returns the new line.
                                String tel = listLinesMobiles.get(position);
                                CommonUtilities.saveData(context, "tel", tel);
                                context.setTel(tel);
                                listener.onChoixLigneSelected(tel);
                                // Cancels through the static field, which is the dialog opened
                                // just above as long as no other picker was opened in between.
                                choixLigneDialog.cancel();
                            }
                        });
                        choixLigneDialog.show();
                    }
                });
            } else {
                btnChangeLigne.setVisibility(View.GONE);
                if (imgArrow != null)
                    imgArrow.setVisibility(View.GONE);
            }
        } else {
            if (btnChangeLigne != null)
                btnChangeLigne.setVisibility(View.GONE);
            if (imgArrow != null)
                imgArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Fills a non-interactive line chart: one point per x label, with yVals[i] placed at index i.
     * yVals must be at least as long as xVals, or the loop reads past its end. A null chart, array
     * or context leaves the chart with only its no-data text.
     */
    public static void setGrapheData(LineChart mChart, String[] xVals, float[] yVals, Activity context) {
        if (mChart != null)
            mChart.setNoDataText("Données non disponibles");
        if (mChart != null && xVals != null && yVals != null && context != null) {
            // no description text
            mChart.setDescription("");
            mChart.setHighlightEnabled(false);
            mChart.setTouchEnabled(false);
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart.setPinchZoom(false);

            mChart.setDrawGridBackground(false);

            XAxis x = mChart.getXAxis();
            x.setTypeface(FontCache.get("Gilroy-Regular.otf", context));
            x.setTextSize(9f);
            x.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            x.setEnabled(true);

            YAxis y = mChart.getAxisLeft();
            y.setTypeface(FontCache.get("Gilroy-Regular.otf", context));
            y.setTextSize(7f);
            y.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            // Asks for five labels on the left axis; the library may space them differently
            // depending on the value range.
            y.setLabelCount(5);
            y.setEnabled(true);

            mChart.getAxisRight().setEnabled(false);

            ArrayList<Entry> vals1 = new ArrayList<Entry>();

            for (int i = 0; i < xVals.length; i++)
                vals1.add(new Entry(yVals[i], i));

            LineDataSet set1;

            // create a dataset and give it a type
            set1 = new LineDataSet(vals1, "DataSet 1");

            set1.setDrawFilled(true);
            set1.setDrawCircles(true);
            set1.setCircleColor(ContextCompat.getColor(context, R.color.coral));
            set1.setCircleColorHole(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleSize(3f);
            set1.setHighLightColor(ContextCompat.getColor(context, R.color.coral));

            set1.setColor(ContextCompat.getColor(context, R.color.coral));
            set1.setFillColor(ContextCompat.getColor(context, R.color.coral_tint_3));

            // create a data object with the datasets
            LineData data = new LineData(xVals, set1);
            data.setValueTypeface(FontCache.get("Gilroy-regular.otf", context));
            data.setValueTextSize(9f);
            // Values over points are turned off, so the typeface and size set just above have no
            // visible effect while this stays false.
            data.setDrawValues(false);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setAxisLineColor(Color.TRANSPARENT);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(0);
            xAxis.setDrawGridLines(false);

            YAxis yAxis = mChart.getAxisLeft();
            yAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.secondary_text));
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            yAxis.setDrawGridLines(false);
            YAxis yLabels = mChart.getAxisLeft();
            // Labels are truncated to int, not rounded, and only a label of zero is replaced by
            // the euro sign. For example, 12.7 shows "12", while 0.4 and -0.5 both truncate to 0
            // and show "€".
            yLabels.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    String strValue = "";
                    int intValue = (int) value;
                    if (intValue == 0)
                        strValue = "€";
                    else
                        strValue = String.valueOf(intValue);

                    return strValue;
                }
            });
            mChart.getAxisRight().setEnabled(false);
            mChart.setData(data);
            mChart.getLegend().setEnabled(false);
            // Both axes animate over 2000 ms. invalidate then forces a redraw in case the
            // animation does not start one.
            mChart.animateXY(2000, 2000);
            mChart.invalidate();
        }
    }

    /**
     * Returns a new list on each call, with entries in the form "code|label". The first entry has
     * code "-1" and an empty label, and "20" appears on two entries. Callers splitting on '|' must
     * accept the empty label and cannot use the code alone as a unique key.
     */
    public static List<String> getDepartments() {
        List<String> listDepartments = new ArrayList<>();
        listDepartments.add("-1|");
        listDepartments.add("01|01 - Ain");
        listDepartments.add("02|02 - Aisne");
        listDepartments.add("03|03 - Allier");
        listDepartments.add("04|04 - Alpes-de-Haute-Provence");
        listDepartments.add("05|05 - Hautes-Alpes");
        listDepartments.add("06|06 - Alpes-Maritimes");
        listDepartments.add("07|07 - Ardèche");
        listDepartments.add("08|08 - Ardennes");
        listDepartments.add("09|09 - Ariège");
        listDepartments.add("10|10 - Aube");
        listDepartments.add("11|11 - Aude");
        listDepartments.add("12|12 - Aveyron");
        listDepartments.add("13|13 - Bouches-du-Rhône");
        listDepartments.add("14|14 - Calvados");
        listDepartments.add("15|15 - Cantal");
        listDepartments.add("16|16 - Charente");
        listDepartments.add("17|17 - Charente-Maritime");
        listDepartments.add("18|18 - Cher");
        listDepartments.add("19|19 - Corrèze");
        listDepartments.add("20|20 - Corse-du-Sud");
        listDepartments.add("20|20 - Haute-Corse");
        listDepartments.add("21|21 - Côte-d'Or");
        listDepartments.add("22|22 - Côtes-d'Armor");
        listDepartments.add("23|23 - Creuse");
        listDepartments.add("24|24 - Dordogne");
        listDepartments.add("25|25 - Doubs");
        listDepartments.add("26|26 - Drôme");
        listDepartments.add("27|27 - Eure");
        listDepartments.add("28|28 - Eure-et-Loir");
        listDepartments.add("29|29 - Finistère");
        listDepartments.add("30|30 - Gard");
        listDepartments.add("31|31 - Haute-Garonne");
        listDepartments.add("32|32 - Gers");
        listDepartments.add("33|33 - Gironde");
        listDepartments.add("34|34 - Hérault");
        listDepartments.add("35|35 - Ille-et-Vilaine");
        listDepartments.add("36|36 - Indre");
        listDepartments.add("37|37 - Indre-et-Loire");
        listDepartments.add("38|38 - Isère");
        listDepartments.add("39|39 - Jura");
        listDepartments.add("40|40 - Landes");
        listDepartments.add("41|41 - Loir-et-Cher");
        listDepartments.add("42|42 - Loire");
        listDepartments.add("43|43 - Haute-Loire");
        listDepartments.add("44|44 - Loire-Atlantique");
        listDepartments.add("45|45 - Loiret");
        listDepartments.add("46|46 - Lot");
        listDepartments.add("47|47 - Lot-et-Garonne");
        listDepartments.add("48|48 - Lozère");
        listDepartments.add("49|49 - Maine-et-Loire");
        listDepartments.add("50|50 - Manche");
        listDepartments.add("51|51 - Marne");
        listDepartments.add("52|52 - Haute-Marne");
        listDepartments.add("53|53 - Mayenne");
        listDepartments.add("54|54 - Meurthe-et-Moselle");
        listDepartments.add("55|55 - Meuse");
        listDepartments.add("56|56 - Morbihan");
        listDepartments.add("57|57 - Moselle");
        listDepartments.add("58|58 - Nièvre");
        listDepartments.add("59|59 - Nord");
        listDepartments.add("60|60 - Oise");
        listDepartments.add("61|61 - Orne");
        listDepartments.add("62|62 - Pas-de-Calais");
        listDepartments.add("63|63 - Puy-de-Dôme");
        listDepartments.add("64|64 - Pyrénées-Atlantiques");
        listDepartments.add("65|65 - Hautes-Pyrénées");
        listDepartments.add("66|66 - Pyrénées-Orientales");
        listDepartments.add("67|67 - Bas-Rhin");
        listDepartments.add("68|68 - Haut-Rhin");
        listDepartments.add("69|69 - Rhône");
        listDepartments.add("70|70 - Haute-Saône");
        listDepartments.add("71|71 - Saône-et-Loire");
        listDepartments.add("72|72 - Sarthe");
        listDepartments.add("73|73 - Savoie");
        listDepartments.add("74|74 - Haute-Savoie");
        listDepartments.add("75|75 - Paris");
        listDepartments.add("76|76 - Seine-Maritime");
        listDepartments.add("77|77 - Seine-et-Marne");
        listDepartments.add("78|78 - Yvelines");
        listDepartments.add("79|79 - Deux-Sèvres");
        listDepartments.add("80|80 - Somme");
        listDepartments.add("81|81 - Tarn");
        listDepartments.add("82|82 - Tarn-et-Garonne");
        listDepartments.add("83|83 - Var");
        listDepartments.add("84|84 - Vaucluse");
        listDepartments.add("85|85 - Vendée");
        listDepartments.add("86|86 - Vienne");
        listDepartments.add("87|87 - Haute-Vienne");
        listDepartments.add("88|88 - Vosges");
        listDepartments.add("89|89 - Yonne");
        listDepartments.add("90|90 - Territoire de Belfort");
        listDepartments.add("91|91 - Essonne");
        listDepartments.add("92|92 - Hauts-de-Seine");
        listDepartments.add("93|93 - Seine-Saint-Denis");
        listDepartments.add("94|94 - Val-de-Marne");
        listDepartments.add("95|95 - Val-d'Oise");
        listDepartments.add("971|971 - Guadeloupe");
        listDepartments.add("972|972 - Martinique");
        listDepartments.add("973|973 - Guyane");
        listDepartments.add("974|974 - La Réunion");
        listDepartments.add("976|976 - Mayotte");
        listDepartments.add("99|99 - Autre");
        return listDepartments;
    }

    /**
     * Linear search with equals on whole strings. It returns 0 both when val is at index 0 and
     * when val is absent, so the caller cannot tell the two apart. A null val never matches and
     * gives 0.
     */
    public static int getStringPosition(ArrayList<String> list, String val) {
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(val)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Implemented by each screen that uses the line picker: getTel supplies the current line shown
     * as selected, and onChoixLigneSelected receives the new one after it has been saved.
     */
    public interface OnChoixLigneSelectedListener {
        String getTel();

        void onChoixLigneSelected(String tel);
    }

    /**
     * Receives either the redirect target or, on any failure, the URL passed to getFinalURL. It is
     * called on a background thread.
     */
    public interface OnFetchFinalURLListener {
        void onFetch(String url);
    }
}
