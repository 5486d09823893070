/*
 * Action that Option.getAction serializes to JSON: "add", "delete" or "replace" with the new and
 * old option ids.
 */
package com.solrefen.prixtel.model;

import java.io.Serializable;

public class OptionAction implements Serializable {
    public String option_new;
    public String option_old;
    public String option_action;
}
