package com.solrefen.prixtel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.solrefen.prixtel.gcm.GcmIntentService;
import com.solrefen.prixtel.utilis.CommonUtilities;

/**
 * Main screen: the section fragments go in content_frame, the menu drawer is on the left and the
 * messages drawer on the right.
 */
public class ContainerActivity extends FragmentActivity implements NavigationDrawerMenuFragment.NavigationDrawerMenuCallbacks,
		NavigationDrawerMessagesFragment.NavigationDrawerMessagesCallbacks {

	private NavigationDrawerMenuFragment navigationDrawerMenuFragment;
	private NavigationDrawerMessagesFragment navigationDrawerMessagesFragment;
	private DrawerLayout drawerLayout;

	private CharSequence mTitle;
	private boolean showMenuItem;
	private int messagesCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getTitle();
		// Inflating the menu drawer already selects position 0 (home).
		setContentView(R.layout.activity_container);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationDrawerMenuFragment = (NavigationDrawerMenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_menu);
		navigationDrawerMessagesFragment = (NavigationDrawerMessagesFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_messages);
		navigationDrawerMenuFragment.setUp(R.id.navigation_drawer_menu, drawerLayout);
		navigationDrawerMessagesFragment.setUp(R.id.navigation_drawer_messages, drawerLayout);

		String fullName = CommonUtilities.getData(this, "prenom", "") + " " + CommonUtilities.getData(this, "nom", "");
		navigationDrawerMenuFragment.setFullNameAndTel(fullName.trim(), CommonUtilities.getData(this, "tel"));

		// The screen extra is removed so that relaunching with getIntent() (line change) does not open
		// the screen again.
		Intent intent = getIntent();
		String screen = intent.getStringExtra(GcmIntentService.ARG_SCREEN_TITLE);
		intent.removeExtra(GcmIntentService.ARG_SCREEN_TITLE);
		if (screen != null && screen.startsWith("http")) {
			showFragment(WebviewFragment.newInstance(0, screen, null, false));
		} else if (CommonUtilities.AIDE.equals(screen)) {
			attachFragmentAndUpdateMenu(9);
		}
		// "Accueil", CommonUtilities.ACCUEIL and any other screen stay on home.
	}

	@Override
	public void onNavigationDrawerMenuItemSelected(int position) {
		switch (position) {
			case 0:
				showFragment(AccueilFragment.newInstance(position));
				break;
			case 2:
				showFragment(MesConsosFragment.newInstance(position));
				break;
			case 3:
				showFragment(MesFacturesFragment.newInstance(position));
				break;
			case 4:
				showFragment(MesOptionsFragment.newInstance(position));
				break;
			case 5:
				showFragment(MesInfosPersonnellesFragment.newInstance(position));
				break;
			case 6:
				openInBrowser(CommonUtilities.getEspaceClientURL(this));
				break;
			case 8:
				openInBrowser(CommonUtilities.FORFAIT_PRIXTEL_URL);
				break;
			case 9:
				openInBrowser(CommonUtilities.getDimeloURL(this));
				break;
			case 10:
				showFragment(AproposFragment.newInstance(position));
				break;
			default:
				break;
		}
	}

	/**
	 * A menu screen replaces the content and drops the screens stacked by attachFragment.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * The SSO addresses are null when no e-mail or password is stored; nothing opens then.
	 */
	private void openInBrowser(String url) {
		if (url != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void onNavigationDrawerMenuOpened() {
	}

	@Override
	public void onNavigationDrawerMessagesItemSelected(int position) {
	}

	@Override
	public void onNavigationDrawerMessagesCount(int count) {
		messagesCount = count;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Goes through the menu, which checks the position, highlights it and calls back
	 * onNavigationDrawerMenuItemSelected.
	 */
	public void attachFragmentAndUpdateMenu(int position) {
		navigationDrawerMenuFragment.selectItem(position);
	}

	/**
	 * Stacks a screen over the current one; back or home returns to it.
	 */
	public void attachFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
	}

	public void setTel(String tel) {
		navigationDrawerMenuFragment.setTel(tel);
	}

	public void onSectionAttached(int number) {
		mTitle = getResources().getStringArray(R.array.navigation_drawer_menu_list)[number].split("\\|", 2)[1];
		getActionBar().setTitle(mTitle);
	}

	/**
	 * Called from every fragment's onCreate, the drawer ones included, while setContentView runs.
	 */
	public void setShowMenuItem(boolean show) {
		showMenuItem = show;
		supportInvalidateOptionsMenu();
	}

	private boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While a drawer is open, the drawer fragments show their own menu and title.
		if (!isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.menu_container, menu);
			MenuItem item = menu.findItem(R.id.action_messages);
			item.setVisible(showMenuItem);
			if (messagesCount > 0) {
				item.setTitle(getString(R.string.menu_messages) + " (" + messagesCount + ")");
			}
			getActionBar().setTitle(mTitle);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs before the drawer toggle: with a stacked screen, home goes back instead of
		// opening the menu.
		if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		if (item.getItemId() == R.id.action_messages) {
			drawerLayout.openDrawer(GravityCompat.END);
			navigationDrawerMessagesFragment.loadNotifications();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			drawerLayout.closeDrawers();
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& !(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AccueilFragment)) {
			// Back from a menu screen (e.g. invoices with none to show) returns home.
			attachFragmentAndUpdateMenu(0);
		} else {
			super.onBackPressed();
		}
	}
}
