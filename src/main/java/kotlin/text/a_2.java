/*
 * Implements Function0, so each call to invoke builds a new lookup table from a directionality
 * value to its enum constant.
 */
package kotlin.text;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;

/**
 * Builds an insertion-ordered map of every CharDirectionality entry, keyed by its value, in
 * entry order.
 */
public final class a_2 implements Function0 {

    @Override
    public final Object invoke() {
        EnumEntries entries = CharDirectionality.getEntries();
        // collectionSizeOrDefault gives the entry count, or 10 when the size is unknown.
        // mapCapacity turns that count into a capacity that holds every entry without rehashing,
        // and the result is then raised to at least 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        Map linkedHashMap = new LinkedHashMap(capacity);
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // If two constants shared a value, the later one would replace the earlier one's
            // mapping and keep the earlier one's insertion position.
            linkedHashMap.put(((CharDirectionality) next).getValue(), next);
        }
        return linkedHashMap;
    }

}
