/*
 * Builds query filters as (Any?) -> Boolean closures: every instance factory method passes this
 * instance into a predicate object or lambda along with its arguments, giving later evaluation
 * access to resolveProperty and the shared PropertyType. Property lookup goes through
 * resolveProperty, which lets PropertyObject values answer directly and hands every other non-null
 * value to PropertyType. The companion helpers convert raw values to strings, doubles, booleans
 * and times through that same PropertyType. Array helpers walk elements by index with arrayLength
 * and arrayIndex, and a null length means the value is not an array. The companion also combines
 * already-built closures, and ahoCorasickMatch runs a prebuilt automaton over lowercased text.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.interpreter.QJson.QJsonPrimitive

/**
 * One instance is shared by every predicate it builds; propertyType reads and converts values, and
 * the digest and encode functions are applied one after the other by shortHash.
 */
class Predicates<P>(
    private val propertyType: PropertyType,
    private val digestFunction: (ByteArray) -> ByteArray,
    private val encodeFunction: (ByteArray) -> String
) {
    private val notBooleanIdPredicate: (Any?) -> Boolean = NotBooleanId
    /**
     * Path that asTimeValue looks up on a value to find its time; asTimeAtPath takes the path as
     * an argument instead.
     */
    private val timeKeyPath: List<String> = listOf("time")

    fun binaryStringArrayContainsRef(key: List<String>, ref: List<String>): (Any?) -> Boolean {
        // The reference list becomes a set once, when the predicate is built, so duplicate entries
        // collapse and every later evaluation reuses the same set; the other binaryString array
        // factories do the same.
        val refSet = ref.toSet()
        return BinaryStringArrayContainsRef(this, key, refSet)
    }
    fun timeNotEqual(ref: Number): (Any?) -> Boolean = TimeNotEqual(this, ref)
    fun binaryStringArrayNotContains(key: List<String>, ref: List<String>): (Any?) -> Boolean {
        val refSet = ref.toSet()
        return BinaryStringArrayNotContains(this, key, refSet)
    }
    fun timeNotEqualProperty(key1: List<String>, key2: Number): (Any?) -> Boolean = TimeNotEqualProperty(this, key1, key2)
    fun binaryStringArrayNotContainsRef(key: List<String>, ref: List<String>): (Any?) -> Boolean {
        val refSet = ref.toSet()
        return BinaryStringArrayNotContainsRef(this, key, refSet)
    }
    fun binaryStringEquals(ref: String, key: List<String>): (Any?) -> Boolean = BinaryStringEquals(this, ref, key)
    fun binaryStringNotEquals(ref: String, key: List<String>): (Any?) -> Boolean = BinaryStringNotEquals(this, ref, key)
    /**
     * PropertyObject values resolve the key path themselves, null short-circuits to null without
     * calling PropertyType, and any other value is resolved by propertyType.
     */
    fun resolveProperty(a: Any?, key: List<String>): Any? {
        return when (a) {
            is PropertyObject<*> -> a.getProperty(key)
            null -> null
            else -> propertyType.getProperty(a, key)
        }
    }

    /**
     * Hashes the UTF-8 bytes of text, encodes the digest and keeps the first 8 characters;
     * substring throws StringIndexOutOfBoundsException if the encoded digest is shorter than 8
     * characters.
     */
    fun shortHash(text: String) = encodeFunction(digestFunction(text.toByteArray(Charsets.UTF_8))).substring(0, 8)


    fun isEqual(primitive: QJsonPrimitive): (Any?) -> Boolean = IsEqual(primitive, this)
    fun isEqualLitRef(ref: String): (Any?) -> Boolean = IsEqualLitRef(this, ref)
    fun isGreater(ref: Double): (a: Any?) -> Boolean = IsGreater(this, ref)
    fun isGreaterEqual(ref: Double): (a: Any?) -> Boolean = IsGreaterEqual(this, ref)
    fun isLess(ref: Double): (a: Any?) -> Boolean = IsLess(this, ref)
    fun isLessEqual(ref: Double): (a: Any?) -> Boolean = IsLessEqual(this, ref)
    fun isNotEqual(primitive: QJsonPrimitive): (Any?) -> Boolean = IsNotEqual(primitive, this)
    fun isNotEqualLitRef(ref: String): (a: Any?) -> Boolean = IsNotEqualLitRef(this, ref)

    fun isSubstring(ref: String): (a: Any?) -> Boolean = IsSubstring(this, ref)
    fun propertyAhoCorasickSearch(key: List<String>, predicate: FSMIdentifier): (a: Any?) -> Boolean = PropertyAhoCorasickSearch(predicate, this, key)
    fun propertyAhoCorasickSearchRef(key: List<String>, predicate: FSMIdentifier): (a: Any?) -> Boolean = PropertyAhoCorasickSearchRef(
            predicate, this, key)
    fun propertyContainsLitRef(ref: String, key: List<String>): (a: Any?) -> Boolean = PropertyContainsLitRefRef(this, ref, key)

    fun propertyContains(key: List<String>, primitive: QJsonPrimitive): (Any?) -> Boolean {
        fun propertyContainsCompiled(
            key: List<String>,
            primitive: QJsonPrimitive,
            predicates: Predicates<*>
        ): (Any?) -> Boolean {
            // The comparator is chosen once, at build time, from the primitive's subtype, so
            // evaluation does no type dispatch; the when has no else branch, so it names every
            // QJsonPrimitive subtype, and QNull maps to the argument-free
            // PropertyContainsCompare5.
            val f1: (Any?) -> Boolean = when (primitive) {
                is QJsonPrimitive.QString -> PropertyContainsCompare1(primitive, predicates)
                is QJsonPrimitive.QDouble -> PropertyContainsCompare2(primitive, predicates)
                is QJsonPrimitive.QLong -> PropertyContainsCompare3(primitive, predicates)
                is QJsonPrimitive.QBoolean -> PropertyContainsCompare4(primitive, predicates)
                is QJsonPrimitive.QNull -> PropertyContainsCompare5
            }
            // The chosen comparator is wrapped together with the key path, so the element test
            // stays separate from locating the property.
            return PropertyContainsRef(predicates, key, f1)
        }

        return propertyContainsCompiled(key, primitive, this)
    }

    fun propertyEqual(key: List<String>, primitive: QJsonPrimitive): (Any?) -> Boolean = PropertyEqual(primitive, this, key)
    fun propertyEqualLitRefPredicate(ref: String, key: List<String>): (a: Any?) -> Boolean = EvaluatePropertyPredicate(this, key, PropertyEqualLitRef(this,
            ref))

    fun propertyEqualLitRef(ref: String, key: List<String>): (a: Any?) -> Boolean = PropertyEqualLitRefRef(this, ref, key)
    fun propertyEqualRef(key: List<String>, primitive: QJsonPrimitive): (Any?) -> Boolean = PropertyEqualRef(primitive, this, key)

    fun propertyGreater(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicate(this, primitive, key, PropertyGreater)
    fun propertyGreaterEqual(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicate(this, primitive, key, PropertyGreaterEqual)
    fun propertyGreaterEqualRef(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicateRef(this, primitive, key, PropertyGreaterEqualRef)
    fun propertyGreaterRef(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicateRef(this, primitive, key, PropertyGreaterRef)
    fun propertyLess(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicate(this, primitive, key, PropertyLess)
    fun propertyLessEqual(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicate(this, primitive, key, PropertyLessEqual)
    fun propertyLessEqualRef(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicateRef(this, primitive, key,
            PropertyLessEqualRef)
    fun propertyLessRef(key: List<String>, primitive: Number): (a: Any?) -> Boolean = EvaluatePropertyNumberPredicateRef(this, primitive, key, PropertyLessRef)
    /**
     * Negates the whole PropertyEqual result, so every input for which PropertyEqual returns false
     * passes; propertyNotEqualRef does the same with PropertyEqualRef.
     */
    fun propertyNotEqual(key: List<String>, primitive: QJsonPrimitive): (a: Any?) -> Boolean = Not(PropertyEqual(primitive, this, key))
    fun propertyNotEqualLitRef(ref: String, key: List<String>): (a: Any?) -> Boolean = EvaluatePropertyPredicate(this, key, PropertyNotEqualLitRef(this,
            ref))
    fun propertyNotEqualLitRefList(ref: String, key: List<String>): (a: Any?) -> Boolean = PropertyNotEqualLitRefRef(this, ref, key)
    fun propertyNotEqualRef(key: List<String>, primitive: QJsonPrimitive): (a: Any?) -> Boolean = Not(PropertyEqualRef(primitive, this, key))

    fun arrayContains(primitive: Any): (Any?) -> Boolean {
        // Picks the element test from the runtime type of primitive when the predicate is built.
        // Numbers compare as doubles, so a Long 3 matches an element read as 3.0. Any other type
        // throws IllegalArgumentException here, not during evaluation.
        val f1: (Any?) -> Boolean = when (primitive) {
            is String -> {
                ({ a: Any? ->
                    asStringValue(this, a) == primitive
                })
            }
            is Number -> {
                ({ a: Any? ->
                    asDoubleValue(this, a) == primitive.toDouble()
                })
            }
            is Boolean -> {
                ({ a: Any? ->
                    asBooleanValue(this, a) == primitive
                })
            }
            else -> throw IllegalArgumentException("invalid property type $primitive")
        }
        // A null input is rejected before arrayAny is called. For an empty array arrayAny calls
        // f1(null), and f1 then compares null with a non-null primitive, so the result is false.
        return { a: Any? ->
            a != null && arrayAny(this, a, f1)
        }
    }

    fun propertySubString(ref: String, key: List<String>): (a: Any?) -> Boolean = EvaluatePropertyPredicate(this, key, PropertySubString(this, ref))
    fun arrayContainsLitRef(ref: String): (a: Any?) -> Boolean {
        return { a: Any? ->
            if (a != null) arrayAny(this, a, {
                    a1: Any? ->
                asStringValue(this, a1) == ref
            }) else false
        }
    }
    fun propertySubStringRef(ref: String, key: List<String>): (a: Any?) -> Boolean = PropertySubStringRef(this, ref, key)
    fun arrayContainsLitRefList(ref: String, key: List<String>): (a: Any?) -> Boolean = ArrayContainsLitRefRef(this, ref, key)
    fun timeBetween(ref: Number, ref2: Number): (a: Any?) -> Boolean = TimeBetween(this, ref, ref2)
    fun arrayContainsPrimitive(key: List<String>, primitive: QJsonPrimitive): (a: Any?) -> Boolean {
        fun arrayContainsCompiled(
            key: List<String>,
            primitive: QJsonPrimitive,
            predicates: Predicates<*>
        ): (Any?) -> Boolean {
            // Unlike propertyContains, a QNull primitive is rejected with IllegalArgumentException
            // when the predicate is built, so no array-contains predicate ever compares against
            // null.
            val f1: (Any?) -> Boolean = when (primitive) {
                is QJsonPrimitive.QString -> ArrayContainsCompare1(primitive, predicates)
                is QJsonPrimitive.QDouble -> ArrayContainsCompare2(primitive, predicates)
                is QJsonPrimitive.QLong -> ArrayContainsCompare3(primitive, predicates)
                is QJsonPrimitive.QBoolean -> ArrayContainsCompare4(primitive, predicates)
                is QJsonPrimitive.QNull -> throw IllegalArgumentException("invalid property type when comparing properties [$primitive]")
            }
            return ArrayContainsRef(predicates, key, f1)
        }

        return arrayContainsCompiled(key, primitive, this)
    }
    fun timeEqual(ref: Number): (a: Any?) -> Boolean = TimeEqual(this, ref)
    fun arrayIntersection(key: List<String>, evaluate1: (a: Any?) -> Boolean, evaluate2: (a: Any?) -> Boolean): (a: Any?) -> Boolean = ArrayIntersection(this,
            key, evaluate1, evaluate2)
    fun timeEqualProperty(key1: List<String>, key2: Number): (a: Any?) -> Boolean = TimeEqualProperty(this, key1, key2)
    /**
     * ArrayLength receives operator before compare, the reverse of this method's parameter order.
     */
    fun arrayLength(key: List<String>, compare: (a: Any?) -> Boolean, operator: (a: Any?) -> Boolean): (a: Any?) -> Boolean = ArrayLength(this, key, operator,
            compare)
    fun timeGreater(ref: Number): (a: Any?) -> Boolean = TimeGreater(this, ref)
    /**
     * Negative infinity is passed as the starting value, which is the neutral value for a maximum:
     * any finite element is larger.
     */
    fun arrayMax(key: List<String>, predicateKey: List<String>, operator: (a: Any?) -> Boolean, compare: (a: Any?) -> Boolean): (a: Any?) -> Boolean = ArrayFunction(
            key, this, compare, Double.NEGATIVE_INFINITY, operator, ArrayMax, predicateKey)

    fun timeGreaterEqual(ref: Number): (a: Any?) -> Boolean = TimeGreaterEqual(this, ref)
    /**
     * ArrayMean is built without a starting value, unlike the min, max, sum and product factories,
     * which all go through ArrayFunction.
     */
    fun arrayMean(key: List<String>, predicateKey: List<String>, operator: (a: Any?) -> Boolean, compare: (a: Any?) -> Boolean): (a: Any?) -> Boolean = ArrayMean(key,
            this,
            compare, operator, predicateKey)

    fun timeGreaterEqualProperty(key1: List<String>, key2: Number): (a: Any?) -> Boolean = TimeGreaterEqualProperty(this, key1, key2)
    /**
     * Positive infinity is the neutral starting value for a minimum, since any finite element is
     * smaller.
     */
    fun arrayMin(key: List<String>, predicateKey: List<String>, operator: (a: Any?) -> Boolean, compare: (a: Any?) -> Boolean): (a: Any?) -> Boolean = ArrayFunction(
            key,
            this,
            compare,
            Double.POSITIVE_INFINITY,
            operator,
            ArrayMin,
            predicateKey
    )

    fun timeGreaterProperty(key1: List<String>, key2: Number): (a: Any?) -> Boolean = TimeGreaterProperty(this, key1, key2)
    /**
     * 1.0 is passed as the starting value, the neutral value for a product.
     */
    fun arrayProduct(
            key: List<String>,
            predicateKey: List<String>,
            operator: (a: Any?) -> Boolean,
            compare: (a: Any?) -> Boolean
    ): (a: Any?) -> Boolean = ArrayFunction(
            key,
            this,
            compare,
            1.0,
            operator,
            ArrayProduct,
            predicateKey
    )

    fun timeLess(ref: Number): (a: Any?) -> Boolean = TimeLess(this, ref)
    /**
     * 0.0 is passed as the starting value, the neutral value for a sum.
     */
    fun arraySum(key: List<String>, predicateKey: List<String>, operator: (a: Any?) -> Boolean, compare: (a: Any?) -> Boolean): (a: Any?) -> Boolean = ArrayFunction(
            key,
            this,
            compare,
            0.0,
            operator,
            ArraySum,
            predicateKey
    )

    fun timeLessEqual(ref: Number): (a: Any?) -> Boolean = TimeLessEqual(this, ref)
    fun arrayUnion(key: List<String>, evaluate1: (a: Any?) -> Boolean, evaluate2: (a: Any?) -> Boolean): (a: Any?) -> Boolean = ArrayUnion(this, key, evaluate1,
            evaluate2)

    fun timeLessEqualProperty(key1: List<String>, key2: Number): (a: Any?) -> Boolean = TimeLessEqualProperty(this, key1, key2)
    fun binaryStringArrayContains(key: List<String>, ref: List<String>): (a: Any?) -> Boolean {
        val refSet = ref.toSet()
        return BinaryStringArrayContains(this, key, refSet)
    }

    fun timeLessProperty(key1: List<String>, key2: Number): (a: Any?) -> Boolean = TimeLessProperty(this, key1, key2)
    companion object {
        // Ignores its input and accepts everything, including null.
        fun always(): (a: Any?) -> Boolean = { true }

        fun identity(): (a: Any?) -> Any? = Identity

        fun negate(f: (a: Any?) -> Boolean): (a: Any?) -> Boolean {
            return { a: Any? ->
                !f(a)
            }
        }

        // andLoop and orLoop build the same BoolLoop and differ only in the flag: true for
        // andLoop, false for orLoop.
        fun andLoop(fs: List<(a: Any?) -> Boolean>) = BoolLoop(fs, true)

        fun orLoop(fs: List<(a: Any?) -> Boolean>) = BoolLoop(fs, false)

        fun allPredicates(key: List<String>, predicates: List<(a: Any?) -> Boolean>): (a: Any?) -> Boolean {
            // The cast is nullable, so null gives false, but a non-null value that is not a
            // PropertyObject throws ClassCastException instead of returning false.
            return { a: Any? ->
                val propertyObject = a as PropertyObject<*>?
                if (propertyObject != null) {
                    // Reads through getProperty_ on the object, not through resolveProperty, so
                    // PropertyType is never consulted here.
                    val p = propertyObject.getProperty_(key)
                    if (p != null) {
                        // With an empty predicates list, all returns true whenever the property
                        // exists.
                        predicates.all { it(p) }
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }

        fun anyPredicate(key: List<String>, predicates: List<(a: Any?) -> Boolean>): (a: Any?) -> Boolean {
            return { a: Any? ->
                val propertyObject = a as PropertyObject<*>?
                if (propertyObject != null) {
                    val p = propertyObject.getProperty_(key)
                    if (p != null) {
                        // With an empty predicates list, any returns false even when the property
                        // exists.
                        predicates.any { it(p) }
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }


        // True when some element satisfies predicate. A value that is not an array (null length)
        // gives false.
        private fun arrayAny(
                predicates: Predicates<*>,
                a: Any?,
                predicate: (a: Any?) -> Boolean
        ): Boolean {
            val propertyType = predicates.propertyType
            val length = propertyType.arrayLength(a)
            return when (length) {
                null -> false
                0 -> {
                    // An empty array is tested as a single null element, so the result depends on
                    // how the predicate treats null.
                    predicate(null)
                }
                else -> {
                    (0 until length).any {
                        val element = propertyType.arrayIndex(a, it)
                        predicate(element)
                    }
                }
            }
        }

        // Returns null when the value is not an array, and otherwise a list of the elements that
        // convert to a PropertyObject and pass f; the list is empty when none match.
        private fun arrayFilterProperties(
                predicates: Predicates<*>,
                a: Any?,
                f: (a: PropertyObject<*>) -> Boolean
        ): ArrayList<PropertyObject<*>>? {
            val propertyType = predicates.propertyType
            val length = propertyType.arrayLength(a)
            return if (length == null) {
                null
            } else {
                // Capacity is set to the array length, which bounds the number of elements that
                // can be added.
                val arrayList: ArrayList<PropertyObject<*>> = ArrayList(length)
                for (n in 0 until length) {
                    val element = propertyType.arrayIndex(a, n)
                    if (element != null) {
                        // Elements that are already PropertyObject are used as they are; others go
                        // through asPropertyObject, and a null result skips the element.
                        val propertyObject = if (element is PropertyObject<*>) element else propertyType.asPropertyObject(element)
                        if (propertyObject != null && f(propertyObject)) {
                            arrayList.add(propertyObject)
                        }
                    }
                }
                arrayList
            }
        }

        private fun asBooleanValue(predicates: Predicates<*>, a: Any?): Boolean? {
            return if (a == null) null else predicates.propertyType.asBoolean(a)
        }

        private fun asDoubleValue(predicates: Predicates<*>, a: Any?): Double? {
            // Kotlin Number values convert directly without calling PropertyType; only other
            // non-null values go through asNumber.
            return when (a) {
                is Number -> a.toDouble()
                null -> null
                else -> predicates.propertyType.asNumber(a)
            }
        }

        private fun asStringValue(predicates: Predicates<*>, a: Any?): String? {
            return if (a == null) null else predicates.propertyType.asString(a)
        }

        // Returns c as soon as an element accepted by predicateB gives c from predicateA, otherwise !c;
        // false when the value is not an array.
        private fun arrayNoneMatch(predicates: Predicates<*>, key: Any?, predicateA: (a: Any?) -> Boolean, predicateB: (a: Any?) -> Boolean, c: Boolean): Boolean {
            val propertyType = predicates.propertyType
            val size = propertyType.arrayLength(key)
            return when (size) {
                null -> {
                    false
                }
                else -> {
                    for (n in 0 until size) {
                        val element = propertyType.arrayIndex(key, n)
                        // Null elements are skipped before either predicate runs. Example with c =
                        // true: for elements [a, b] where b passes predicateB and predicateA(b) is
                        // true, the loop returns true at b; if no element does, it returns false.
                        if (element != null && predicateB(element) && predicateA(element) == c) {
                            return c
                        }
                    }
                    !c
                }
            }
        }
        private fun asTimeValue(predicates: Predicates<*>, a: Any?): Long? {
            // The time is read from the value's property at timeKeyPath, not from the value
            // itself; a null input or a missing property gives null without calling asTime.
            val property = a?.let { predicates.resolveProperty(it, predicates.timeKeyPath) }
            return when (property) {
                null -> null
                else -> predicates.propertyType.asTime(property)
            }
        }

        private fun asTimeAtPath(predicates: Predicates<*>, timePath: List<String>, a: Any?): Long? {
            val property = a?.let { predicates.resolveProperty(it, timePath) }
            return when (property) {
                null -> null
                else -> predicates.propertyType.asTime(property)
            }
        }
        // Walks the automaton one character at a time and returns true as soon as a state marked
        // accepting is entered; transitionChars[state] lists the characters leaving a state, and
        // the position of a character in that list indexes transitionTargets[state].
        private fun ahoCorasickMatch(predicate: FSMIdentifier, v: String): Boolean {
            val predicateEnd = predicate.transitionChars
            // With no states, every string matches, including the empty string.
            if (predicateEnd.isEmpty()) {
                return true
            }
            // Lowercases the input, so an uppercase input character can only follow a lowercase
            // transition character.
            val s = v.lowercase()
            var state = 0
            // The return inside this inline forEach leaves ahoCorasickMatch itself, ending the
            // scan at the first accepting state.
            s.forEach { char ->
                var newState = predicateEnd[state].indexOf(char)
                // Follow failure links until a transition for this character exists or the root is reached
                while (state > 0 && newState == -1) {
                    state = predicate.failureLinks[state]
                    newState = predicateEnd[state].indexOf(char)
                }
                // A character with no transition even from the root leaves state at 0, because the
                // failure loop stops at the root. For example, in an automaton for "ab", reading
                // "x" keeps state 0, and the scan continues with the next character.
                if (newState != -1) {
                    state = predicate.transitionTargets[state][newState]
                    if (predicate.acceptingStates[state]) {
                        return true
                    }
                }
            }
            return false
        }

    }
}
