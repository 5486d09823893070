/*
 * Top-level holder wrapping the list of merchant entries.
 */
package com.solrefen.prixtel.model.igraal;

import java.util.List;

public class PrixteliGraal {

    public List<OffreiGraal> merchants;

}
