/*
 * Holds a make, its id, one model, and lists of models and variants. Its two methods read the
 * models list, either as JSON text or as a list that is never null.
 */
package com.taltanix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class BeanMakeModel implements Serializable {
    public String make;
    public String makeId;
    public String model;
    public ArrayList models = new ArrayList();
    public ArrayList variants = new ArrayList();

    /** Returns the models as a JSON array, splitting comma-separated entries into separate items. */
    public final String getModelsJson() {
        // For models ["A,B", "C"] the result is ["A","B","C"], and a null list gives "[]". Each
        // element is cast to String, and spaces are kept, so "A, B" yields "A" and " B".
        JSONArray array = new JSONArray();
        ArrayList arrayList = this.models;
        if (arrayList != null) {
            for (int i = 0; i < this.models.size(); i++) {
                if (((String) this.models.get(i)).contains(",")) {
                    List parts = Arrays.asList(((String) this.models.get(i)).split("\\,"));
                    for (int j = 0; j < parts.size(); j++) {
                        array.put(parts.get(j));
                    }
                } else {
                    array.put(this.models.get(i));
                }
            }
        }
        return array.toString();
    }

    public final ArrayList getNonNullModels() {
        ArrayList arrayList = this.models;
        // Returns the stored list itself when there is one, so changes to it change models;
        // otherwise it returns a new empty list, which is not stored.
        return arrayList != null ? arrayList : new ArrayList();
    }
}
