package com.solrefen.prixtel.utilis;

import android.app.Activity;

/**
 * Base of MyAsyncActivity.
 */
public class MyActivity extends Activity {
}
