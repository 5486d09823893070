/*
 * Parses a JSON object whose data array holds title and HTML text entries, returning that list, or
 * null when Gson yields no object.
 */
package com.solrefen.prixtel.model;

import com.google.gson.Gson;

import java.util.List;

public class Apropos {

	public String title;
    public String text_html;

    public static List<Apropos> getFromJson(String json) {
        Gson gson = new Gson();
        AproposList res = gson.fromJson(json, AproposList.class);
        if(res != null)
            return res.data;

        return null;
    }

    public class AproposList {
        public List<Apropos> data;
    }
}
