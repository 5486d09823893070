/*
 * Fills a drawer panel with the user's notifications fetched from a web service, hides the ones
 * the user has dismissed, and reports the number shown to the host activity. onCreateView inflates
 * the list and calls loadNotifications, which sends a GET tagged WS_NOTIFICATION_TAG and starts a
 * separate async task. doOnPostExecuteWS stores the parsed response in listNotificationsResponse,
 * or ends the activity when the session has expired. doOnFinishAll later reads that field to build
 * the adapter or show the empty view. The host activity must implement
 * NavigationDrawerMessagesCallbacks and call setUp with its drawer before drawer state is queried.
 */
package com.solrefen.prixtel;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.adapter.NotificationAdapter;
import com.solrefen.prixtel.model.ListNotificationsResponse;
import com.solrefen.prixtel.model.NotificationResponse;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;
import com.solrefen.utilis.MySingletonRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type argument is the response type that doOnPostExecuteWS receives.
 */
public class NavigationDrawerMessagesFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse<ListNotificationsResponse>> {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached;
     * the count callback checks for that.
     */
    private NavigationDrawerMessagesCallbacks mCallbacks;

    /**
     * Tag for the notification request; onStop cancels every request with this tag in the shared
     * queue.
     */
    private String WS_NOTIFICATION_TAG = "ws_notification_tag";
    private String tagAsyncTask = "tagasynctask";

    public DrawerLayout mDrawerLayout;
    protected View mFragmentContainerView;
    private boolean mUserLearnedDrawer;
    private ListView notificationList;
    private TextView notificationEmpty;
    private View rootView;
    private boolean mFromSavedInstanceState;


    /**
     * Last response passed to doOnPostExecuteWS. It stays null until a call returns and is not
     * replaced when the session has expired.
     */
    private PrixtelWSResponse<ListNotificationsResponse> listNotificationsResponse;

    public interface NavigationDrawerMessagesCallbacks {

        void onNavigationDrawerMessagesItemSelected(int position);

        void onNavigationDrawerMessagesCount(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer_messages, container, false);


        notificationList = (ListView) rootView.findViewById(R.id.notification_list);

        notificationEmpty = (TextView) rootView.findViewById(R.id.notification_empty);

        init(getActivity(), (ViewGroup) rootView, true);


        // Passes useCache true here, while the public loadNotifications() passes false.
        loadNotifications(true);

        return rootView;
    }

    /**
     * Returns false until setUp has stored the DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Must run after the activity's content view exists, because fragmentId is looked up in the
     * activity, not in this fragment's view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;


        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails attachment at once if the host cannot receive the item and count callbacks.
            mCallbacks = (NavigationDrawerMessagesCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping drops the pending notification request, so Volley does not deliver its result
        // to a stopped fragment.
        if (MySingletonRequestQueue.getInstance(parentActivity).getRequestQueue() != null) {
            MySingletonRequestQueue.getInstance(parentActivity).getRequestQueue().cancelAll(WS_NOTIFICATION_TAG);
        }
    }

    /**
     * Reads the stored token and phone number. Without a token nothing is sent and nothing here
     * updates the views. The number is added as msisdn only when stored; for example, with a token
     * and no number, params holds just the token.
     */
    private void loadNotifications(boolean useCache) {

        String token = CommonUtilities.getData(getActivity(), "token");
        String msisdn = CommonUtilities.getData(getActivity(), "tel");


        Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> params_BO = new HashMap<String, String>();

        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);

            if (!TextUtils.isEmpty(msisdn)) {
                params.put("msisdn", msisdn);
                params_BO.put("client_type", "2");
            } else {
                params_BO.put("client_type", "1");
            }

            executeGetWS(
                    WS_NOTIFICATION_TAG,
                    useCache,
                    "https://www.provider.example/pws/AppliMobile/Ws/notifications",
                    new TypeToken<PrixtelWSResponse<ListNotificationsResponse>>() {
                    }.getType(),
                    params);

            // Starts the async task alongside the request; doOnFinishAll reads the field that
            // doOnPostExecuteWS fills.
            executeAsyncTask(tagAsyncTask);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The global menu and app title are applied only while the drawer is open.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    @Override
    protected void onViewReady(String tag) {

    }

    @Override
    protected Object doInBackgroundAsyncTask() {
        // The background step only waits five seconds, and doOnPostExecuteAsyncTask ignores its
        // null result.
        SystemClock.sleep(5000);
        return null;
    }

    @Override
    protected void doOnPostExecuteAsyncTask(Object o) {

    }

    @Override
    protected void doOnPostExecuteWS(String tag, PrixtelWSResponse<ListNotificationsResponse> notificationResponseList) {
        // Return code 4 means the session token is no longer valid
        if (notificationResponseList != null && notificationResponseList.returnCode == 4) {

            DisplayMessageUtilities.ShowInvalideSessionMessage(parentActivity);
            parentActivity.finish();
        } else {
            // A null response is stored as well, which makes doOnFinishAll show the empty view.
            this.listNotificationsResponse = notificationResponseList;
        }

    }

    @Override
    protected void doOnErrorWS(String tag, VolleyError error) {

    }


    @Override
    protected void doOnFinishAll() {

        // Skips all view work once the fragment has lost its activity.
        if (getActivity() != null) {
            List<NotificationResponse> notifications = (listNotificationsResponse != null && listNotificationsResponse.data != null)
                    ? listNotificationsResponse.data.notifications : null;

            if (notifications != null) {

                if (notifications.size() > 0) {

                    // A dismissed notification is marked by key "removed" + id set to true; for id 12
                    // the key is "removed12".
                    SharedPreferences mSharedPref = parentActivity.getSharedPreferences("notifications_shared_pref", Context.MODE_PRIVATE);
                    // Holds the rows left after filtering. For example, with ids 3, 8 and 12 and
                    // only removed8 set to true, mData holds 3 and 12 and the count sent is 2.
                    List<NotificationResponse> mData = new ArrayList<NotificationResponse>();
                    // Skip the notifications the user has already dismissed
                    for (int i = 0; i < notifications.size(); i++) {
                        NotificationResponse n = notifications.get(i);
                        boolean userRemovedNotification = mSharedPref.getBoolean("removed" + n.id, false);
                        if (!userRemovedNotification) {
                            mData.add(n);
                        }
                    }

                    if (mData.size() > 0) {
                        // When the adapter calls onListEmpty, the fragment swaps the list for the
                        // empty text.
                        NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), mData, new NotificationAdapter.NotificationAdapterListener() {
                            @Override
                            public void onListEmpty() {
                                notificationEmpty.setVisibility(View.VISIBLE);
                                notificationList.setVisibility(View.INVISIBLE);
                            }
                        });
                        notificationList.setAdapter(notificationAdapter);

                        notificationAdapter.notifyDataSetChanged();

                        notificationList.setVisibility(View.VISIBLE);
                        notificationEmpty.setVisibility(View.INVISIBLE);
                        // The count is the number of rows shown, dismissed entries excluded.
                        if (mCallbacks != null) {
                            mCallbacks.onNavigationDrawerMessagesCount(mData.size());
                        }

                    } else {
                        // Every notification was dismissed, so the empty view is shown. On this
                        // path and the two below, the count callback is not called.
                        notificationEmpty.setVisibility(View.VISIBLE);
                        notificationList.setVisibility(View.INVISIBLE);
                    }
                } else {
                    notificationEmpty.setVisibility(View.VISIBLE);
                    notificationList.setVisibility(View.INVISIBLE);
                }
            } else {

                // Covers a missing response, a response without data and a null list.
                notificationEmpty.setVisibility(View.VISIBLE);
                notificationList.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Public reload that passes useCache false.
     */
    public void loadNotifications() {
        loadNotifications(false);
    }
}
