/*
 * Orders BeanMakeModel entries by their model string in natural, case-sensitive String order, so
 * "Audi" sorts before "BMW" and both before "audi". A null model throws.
 */
package com.taltanix.main;

import com.taltanix.models.BeanMakeModel;

import java.util.Comparator;

class ModelList$2 implements Comparator<BeanMakeModel> {
    @Override
    public final int compare(BeanMakeModel firstObject, BeanMakeModel secondObject) {
        return firstObject.model.compareTo(secondObject.model);
    }

    public ModelList$2() {
    }
}
