/*
 * No-argument callback; the notification adapter's implementation cancels its extended dialog.
 */
package com.solrefen.prixtel.Listener;

public interface OnSubmitClickListener {
    void onClick();
}
