/*
 * A serializable merchant entry giving its name, its category id and name, HTML text, logo, link
 * and list of vouchers.
 */
package com.solrefen.prixtel.model.igraal;

import java.io.Serializable;
import java.util.List;

public class OffreiGraal implements Serializable {

    public String merchant_name;
    public String categorie_id;
    public String categorie_name;
    public String text_html;
    public String logo_big;
    public String url;
    public List<Voucher> offers;

}
