package com.solrefen.widget.listener;

/**
 * Listener for configuration changes.
 */
public interface OnConfigurationChangedListener {

    /**
     * Called when the orientation changes to landscape.
     */
    public void onLandscapeOrientation();

    /**
     * Called when the orientation changes to portrait.
     */
    public void onPortraitOrientation();
}
