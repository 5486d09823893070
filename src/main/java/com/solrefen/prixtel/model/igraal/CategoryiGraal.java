/*
 * A serializable category of merchant offers, equal to another category when their ids match
 * regardless of case and ordered by name; nbresOffres starts at zero.
 */
package com.solrefen.prixtel.model.igraal;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class CategoryiGraal implements Serializable, Comparable<CategoryiGraal> {

    public String id;
    public String name;
    public List<OffreiGraal> merchants;
    public int nbresOffres = 0;

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object != null && object.getClass() == this.getClass()) {
            CategoryiGraal category = (CategoryiGraal) object;
            if (id.equalsIgnoreCase(category.id)) {
                equals = true;
            }
        } else {
            equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Equal ids, whatever their case, give the same hash.
        return id == null ? 0 : id.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public int compareTo(CategoryiGraal another) {
        // Ordering uses name with case-sensitive String order, while equals uses id, so two
        // categories can sort side by side yet be unequal.
        return this.name.compareTo(another.name);
    }
}
