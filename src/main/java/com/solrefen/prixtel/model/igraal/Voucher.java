/*
 * A serializable merchant voucher whose title, description, tracking link, expiry and value are
 * all strings.
 */
package com.solrefen.prixtel.model.igraal;

import java.io.Serializable;

public class Voucher implements Serializable {

    public String title;
    public String description;
    public String tracking_url;
    public String expires;
    public String voucher_value;

}
