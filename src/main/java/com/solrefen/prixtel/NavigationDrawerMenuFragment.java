/*
 * Builds and drives the navigation drawer: it fills a list of menu rows from a "type|label" string
 * array, shows the user's name and phone line, and reports row selections and drawer openings to
 * the host activity through NavigationDrawerMenuCallbacks. selectItem filters each position before
 * navigating. Positions 2–4 are refused while no line is set, title rows 1 and 7 only restore the
 * highlight, and rows 6, 8 and 9 navigate without becoming the checked row. The activity must call
 * setUp after the view exists to wire the DrawerLayout and the action-bar toggle. Until then,
 * isDrawerOpen returns false and selections do not close the drawer. Logout goes through a
 * disconnect web service when a token and number are stored, and the tag-routed result and error
 * handlers then unregister notifications, wipe the stored session and finish the activity.
 */
package com.solrefen.prixtel;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.adapter.NavigationDrawerMenuAdapter;
import com.solrefen.prixtel.model.ListNotificationsResponse;
import com.solrefen.prixtel.model.PrixtelInfoCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;
import com.solrefen.utilis.MySingletonRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerMenuFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse<ArrayList<String>>> {
	
	/**
	 * Tags given to executeGetWS and compared case-insensitively in doOnPostExecuteWS and
	 * doOnErrorWS to tell the logout calls apart.
	 */
	private String WS_DECONNEXION_TAG = "ws_deconnexion_tag";
	private String WS_UNREGISTER_TAG = "ws_unregister_tag";
	private String WS_NB_MODULOS_TAG = "ws_nb_modulos_tag";
	
	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Shared preference tracking whether the user has already opened the
	 * drawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerMenuCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	/**
	 * Row that stays checked in the list. Refused, title and browser rows restore the highlight to
	 * it. It is saved in onSaveInstanceState and read back in onCreate.
	 */
	public int mCurrentSelectedPosition = 0;
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;

	/**
	 * Its sectionHeader collection is checked in selectItem so that header rows never become the
	 * checked row or close the drawer.
	 */
	public NavigationDrawerMenuAdapter mAdapter;

	private LinearLayout layoutNameAndTel;

	private TextView textViewFullText;
	private TextView textViewTel;
	
	private ChoixLigneDialog choixLigneDialog;
	
	/**
	 * Currently shown line. Any non-null value unlocks every position in isAuthorized, and it is
	 * passed to the line-choice dialog as the current choice.
	 */
	private String tel;


	public NavigationDrawerMenuFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated
		// awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parentActivity);
		// Defaults to false when the preference has never been written.
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		// Only set on re-creation. The restored position is then selected again by selectItem at
		// the end of onCreateView.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions
		// in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	protected void onViewReady(String tag) {
	}

	/**
	 * Inflates the header and list, wires the logo, line chooser and logout button, and fills the
	 * adapter. It then checks and selects the current position, so the host receives its first
	 * onNavigationDrawerMenuItemSelected call here, before setUp has given the fragment a
	 * DrawerLayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer_menu, container, false);
		mDrawerListView = (ListView) view.findViewById(R.id.list_navigation_drawer_menu);

		ImageView imageLogoPrixtel = (ImageView) view.findViewById(R.id.imgview_navigation_drawer_menu);

		layoutNameAndTel = (LinearLayout) view.findViewById(R.id.layout_navigation_drawer_menu_name_and_tel);
		textViewFullText = (TextView) view.findViewById(R.id.text_navigation_drawer_menu_full_name);
		textViewTel = (TextView) view.findViewById(R.id.text_navigation_drawer_menu_tel);

		ImageButton btnLogout = (ImageButton) view.findViewById(R.id.btn_navigation_drawer_menu_logout);

		imageLogoPrixtel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logo tap goes through the same checks as tapping row 5, so it is refused when
				// that row is refused.
				selectItem(5);
			}
		});
		// The line chooser is enabled only when more than one number is stored under "tels". With
		// exactly one, the header is not clickable. With none stored, the phone text is blanked.
		Set<String> tels = CommonUtilities.getListData(parentActivity, "tels");
		if (tels != null && layoutNameAndTel != null) {
			layoutNameAndTel.setClickable(true);
			// The set is copied to a list so that the dialog's selectedPosition indexes the same
			// order the dialog was given.
			final List<String> listLinesMobiles = new ArrayList<String>(tels);
			if (tels.size() > 1) {
				textViewTel.setPaintFlags(textViewTel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				layoutNameAndTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choixLigneDialog = new ChoixLigneDialog(parentActivity, android.R.style.Theme_Holo_Dialog, true, listLinesMobiles, tel, new ChoixLigneDialog.OnSubmitClickListener() {
							
							@Override
							public void onClick(int selectedPosition) {
								// This local value shadows the field. The new line is stored under
								// "tel" and handed to the activity. The activity is then finished
								// and restarted with its own intent, so every screen reloads for
								// the chosen line.
								String tel = listLinesMobiles.get(selectedPosition);
								
								CommonUtilities.saveData(parentActivity, "tel", tel);
								parentActivity.setTel(tel);
								choixLigneDialog.cancel();
								
								parentActivity.finish();
								startActivity(parentActivity.getIntent());
							}
						});
						choixLigneDialog.show();
					}
				});
			} else {
				layoutNameAndTel.setClickable(false);
			}
		} else {
			if (layoutNameAndTel != null) {
				layoutNameAndTel.setClickable(false);
			}
			textViewTel.setText("");
		}

		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		mAdapter = new NavigationDrawerMenuAdapter(getActionBar().getThemedContext());

		// The static data list is replaced before filling, so a re-created fragment does not
		// append its rows to those of an earlier instance.
		NavigationDrawerMenuAdapter.mData = new ArrayList<String>();

		// Each entry is "type|label": 0 for an item, 1 for a section header
		String[] arrays = getResources().getStringArray(R.array.navigation_drawer_menu_list);
		for (String item : arrays) {
			// The split limit of 2 keeps any further "|" inside the label. For example, "1|Compte"
			// adds a section header labelled "Compte". Type values other than 0 and 1 add nothing.
			// A non-numeric prefix throws NumberFormatException.
			String[] splitResult = item.split("\\|", 2);
			int type = Integer.valueOf(splitResult[0]);
			if (type == 0) {
				mAdapter.addItem(splitResult[1]);
			} else if (type == 1) {
				mAdapter.addSectionHeaderItem(splitResult[1]);
			}
		}

		mDrawerListView.setAdapter(mAdapter);
		// The row is checked before selectItem runs, so the highlight is already on the restored
		// or default row when the host is told about it.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		selectItem(mCurrentSelectedPosition);

		init(parentActivity, (ViewGroup) parentActivity.getWindow().getDecorView().getRootView(), true);

		return view;
	}

	/**
	 * Each time the fragment starts, an "openScreen" event for the "Menu" screen is pushed to the
	 * Tag Manager data layer. loginStatus is fixed to "oui", and the stored customer id and number
	 * are sent as they are.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Get the Google Tag Manager data layer and push the screen view into it:
		DataLayer dataLayer = TagManager.getInstance(parentActivity).getDataLayer();
		HashMap<String, Object> pushValue = new HashMap<String, Object>();
		pushValue.put("event", "openScreen");
		pushValue.put("screenName", "Menu");
		String hasLogin = "oui";
		pushValue.put("loginStatus", hasLogin);
		String userID = CommonUtilities.getData(parentActivity, "cid");
		pushValue.put("userID", userID);
		String mobileNumber = CommonUtilities.getData(parentActivity, "tel");
		pushValue.put("mobileNumber", mobileNumber);
		dataLayer.push(pushValue);
	}

	/**
	 * Returns false until setUp has supplied the DrawerLayout.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 * 
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The container is looked up in the activity layout, so setUp needs the activity's content
		// view to be already set.
		mFragmentContainerView = parentActivity.findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(parentActivity, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
		R.string.navigation_drawer_close /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (!isAdded()) {
					return;
				}

				parentActivity.supportInvalidateOptionsMenu(); // calls
															// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				Log.i("", "drawerView + " + drawerView.getTag());

				// The tag is compared ignoring case, so only the drawer tagged "DrawerLeft"
				// triggers onNavigationDrawerMenuOpened.
				if (mCallbacks != null && drawerView != null && drawerView.getTag().toString().equalsIgnoreCase("DrawerLeft")) {
					mCallbacks.onNavigationDrawerMenuOpened();
				}

				parentActivity.supportInvalidateOptionsMenu(); // calls
															// onPrepareOptionsMenu()
			}
		};

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				// syncState sets the drawer indicator to match the restored open or closed state.
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Returns true only when the position passes every check and is reported to the host. Checks
	 * run in a fixed order: authorization, then title, then "soon". For example, with tel null,
	 * position 3 shows a toast and the highlight returns to mCurrentSelectedPosition, giving
	 * false. Position 6 reaches the callback but leaves the checked row unchanged.
	 */
	public boolean selectItem(int position) {
		boolean finalResult = false;
		if (!isAuthorized(position)) {
			// The message depends on whether a "HasSouscription" marker is stored under a key
			// built from the current customer id.
			if (CommonUtilities.getData(parentActivity, "ClientCid" + CommonUtilities.getData(parentActivity, "cid") + "HasSouscription") != null) {
				Toast.makeText(parentActivity, getString(R.string.rubrique_not_authorized_and_has_souscription), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(parentActivity, getString(R.string.rubrique_not_authorized), Toast.LENGTH_SHORT).show();
			}
			// The tapped row is unchecked and the previous row re-checked, so the highlight stays
			// on the screen actually shown.
			mDrawerListView.setItemChecked(position, false);
			mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		} else if (isTitle(position)) {
			mDrawerListView.setItemChecked(position, false);
			mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		} else if (isSoon(position)) {
			Toast.makeText(parentActivity, getString(R.string.rubrique_available_soon), Toast.LENGTH_SHORT).show();
			mDrawerListView.setItemChecked(position, false);
			mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		} else {
			if (!isOpenInBrowser(position)) {
				mCurrentSelectedPosition = position;
			}
			if (mDrawerLayout != null && mDrawerListView != null && mAdapter != null) {
				// The drawer is closed only after setUp, because the outer test needs
				// mDrawerLayout. Header rows neither move the highlight nor close the drawer.
				if (!mAdapter.sectionHeader.contains(position)) {
					mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
					mDrawerLayout.closeDrawer(mFragmentContainerView);
				}
			}
			if (mCallbacks != null) {
				// The host receives the raw position, including rows 6, 8 and 9 that were not
				// stored as current.
				mCallbacks.onNavigationDrawerMenuItemSelected(position);
			}
			
			finalResult = true;
		}
		
		return finalResult;
	}

	/**
	 * A null name shows as empty text. The tel field is updated even when the views are not yet
	 * inflated.
	 */
	public void setFullNameAndTel(String fullName, String tel) {
		if (textViewFullText != null) {
			if (fullName != null) {
				textViewFullText.setText(fullName);
			} else {
				textViewFullText.setText("");
			}
		}
		setTel(tel);
	}

	/**
	 * The field is set before the view check, so authorization follows the new value even without
	 * a view. Passing null locks positions 2–4 again.
	 */
	public void setTel(String tel) {
		this.tel = tel;
		
		if (textViewTel != null) {
			if (tel != null) {
				textViewTel.setText(tel);
			} else {
				textViewTel.setText("");
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement NavigationDrawerMenuCallbacks. Otherwise attaching
			// fails with a ClassCastException carrying an explanatory message.
			mCallbacks = (NavigationDrawerMenuCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that later drawer or selection events, which both check for null, stop
		// reaching the detached activity.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the drawer is open, show the global app actions in the action
		// bar. See also
		// showGlobalContextActionBar, which controls the top-left area of the
		// action bar.
		if (mDrawerLayout != null && isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the action-bar home icon to open or close the drawer. Other
		// items fall through to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Updates the action bar to show the global app 'context', rather than
	 * just what's in the current screen.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);

	}

	private ActionBar getActionBar() {
		return parentActivity.getActionBar();
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface NavigationDrawerMenuCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerMenuItemSelected(int position);

		/**
		 * Called from onDrawerOpened, only for the drawer tagged "DrawerLeft".
		 */
		void onNavigationDrawerMenuOpened();
	}

	/**
	 * With both a token and a number stored, only the server disconnect is started here, and the
	 * rest of the logout runs in doOnPostExecuteWS or doOnErrorWS. Otherwise cleanup happens at
	 * once: the unregister request is sent, the session is wiped and the activity finishes without
	 * waiting for the reply.
	 */
	public void logout() {
		String token = CommonUtilities.getData(parentActivity, "token");
		String msisdn = CommonUtilities.getData(parentActivity, "tel");

		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(msisdn)) {
			params.put("token", token);
			params.put("msisdn", msisdn);

			// The disconnect response is parsed as a ListNotificationsResponse wrapper, but the
			// handler only logs it.
			executeGetWS(WS_DECONNEXION_TAG, false, CommonUtilities.WS_DECONNEXION_URL, new TypeToken<PrixtelWSResponse<ListNotificationsResponse>>() {
			}.getType(), params);
		} else {
			disableNotifications();
			setRemberMeToFalse();
			parentActivity.finish();
		}
	}
	
	/**
	 * Reads the stored number and customer id, so callers run it before setRemberMeToFalse, which
	 * erases "tel". With no number stored, DEFAULT_PHONE_NUMBER is sent. "active" is "0".
	 */
	private void disableNotifications() {
		Map<String, String> params = new HashMap<String, String>();
		String phone = CommonUtilities.getData(parentActivity, "tel");
		if (phone == null) {
			phone = CommonUtilities.DEFAULT_PHONE_NUMBER;
		}
		params.put("phone", phone);
		params.put("customerId", CommonUtilities.getData(parentActivity, "cid"));
		params.put("platform", "android");
		params.put("active", String.valueOf(0));
		executeGetWS(WS_UNREGISTER_TAG, false, "https://push.vendor.example//api" + "/disableNotifications", new TypeToken<PrixtelWSResponse<PrixtelInfoCompte>>() {
		}.getType(), params);
	}

	/**
	 * Any non-null tel authorizes every position. Without one, positions 2, 3 and 4 return false
	 * and the rest return true.
	 */
	private boolean isAuthorized(int position) {
		boolean finalResult = true;
		
		if (tel != null) {
			return true;
		}
		
		switch (position) {
			case 2:
			case 3:
			case 4:
				finalResult = false;
				break;
			default:
				break;
		}

		return finalResult;
	}

	private boolean isSoon(int position) {
		boolean finalResult = false;

		return finalResult;
	}

	/**
	 * Positions 1 and 7 are title rows. Tapping one changes nothing but the highlight.
	 */
	private boolean isTitle(int position) {
		boolean finalResult = false;

		switch (position) {
			case 1:
			case 7:
				finalResult = true;
				break;
			default:
				break;
		}

		return finalResult;
	}

	/**
	 * Positions 6, 8 and 9 are reported to the host without replacing mCurrentSelectedPosition.
	 */
	private boolean isOpenInBrowser(int position) {
		boolean finalResult = false;

		switch (position) {
			case 6:
			case 8:
			case 9:
				finalResult = true;
				break;
			default:
				break;
		}

		return finalResult;
	}

	@Override
	protected Object doInBackgroundAsyncTask() {
		return null;
	}

	@Override
	protected void doOnPostExecuteAsyncTask(Object object) {
	}

	/**
	 * For the disconnect tag, the result is only logged, then notifications are unregistered, the
	 * session is wiped and the activity finishes. For the unregister tag, a returnCode of 0 is
	 * logged as success, and the wipe and finish happen whatever the code.
	 */
	@Override
	protected void doOnPostExecuteWS(String tag, PrixtelWSResponse result) {
		if (tag.equalsIgnoreCase(WS_DECONNEXION_TAG)) {
			Log.i(tag, "result : " + result);
			disableNotifications();
			setRemberMeToFalse();
			if (parentActivity != null) {
				parentActivity.finish();
			}
		} else if (tag.equalsIgnoreCase(WS_UNREGISTER_TAG)) {
			int status = result.returnCode;
			if (status == 0) {
				Log.i(tag, "successfully unregistered");
			}
			setRemberMeToFalse();
			if (parentActivity != null) {
				parentActivity.finish();
			}
		}
	}

	/**
	 * Errors get the same cleanup as results, so logout still completes when either request fails.
	 */
	@Override
	protected void doOnErrorWS(String tag, VolleyError error) {
		if (tag.equalsIgnoreCase(WS_DECONNEXION_TAG)) {
			Log.i(tag, "error : " + error);
			disableNotifications();
			setRemberMeToFalse();
			if (parentActivity != null) {
				parentActivity.finish();
			}
		} else if (tag.equalsIgnoreCase(WS_UNREGISTER_TAG)) {
			Log.i(tag, "error : " + error);
			setRemberMeToFalse();
			if (parentActivity != null) {
				parentActivity.finish();
			}
		}
	}

	@Override
	protected void doOnFinishAll() {
	}
	
	/**
	 * Clears the stored token, number and auto-connect flag. For each number under "tels", its
	 * per-line description and plan label are removed. This loop must run before "tels" itself is
	 * cleared. The subscription marker key still resolves because "cid" is not erased.
	 * MySingletonRequestQueue is then asked to clear its cache.
	 */
	private void setRemberMeToFalse() {
		Log.i("", "RemberMe NULL");
		
		CommonUtilities.saveData(parentActivity, "token", null);
		CommonUtilities.saveData(parentActivity, "tel", null);
		CommonUtilities.saveData(parentActivity, "AutoConnect", null);
		
		Set<String> setTels = CommonUtilities.getListData(parentActivity, "tels");
		if (setTels != null) {
			List<String> tels = new ArrayList<String>(setTels);
			if (tels != null && tels.size() > 0) {
				for (int i = 0 ; i < tels.size() ; i++) {
					CommonUtilities.saveData(parentActivity, "DescriptionTel" + tels.get(i), null);
					CommonUtilities.saveData(parentActivity, "forfaitLabelTel" + tels.get(i), null);
				}
			}
		}
		CommonUtilities.saveListData(parentActivity, "tels", null);
		CommonUtilities.saveListData(parentActivity, "telsDescription", null);
		CommonUtilities.saveData(parentActivity, "ClientCid" + CommonUtilities.getData(parentActivity, "cid") + "HasSouscription", null);
		
		MySingletonRequestQueue.clearCache(parentActivity);
	}
}
