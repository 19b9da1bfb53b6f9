/*
 * Maps a start index to a chunk of up to 4000 characters of a fixed text, passes that chunk to a
 * stored function and returns the function's result.
 */
package kotlin.text;

import kotlin.jvm.functions.Function1;

public final class d implements Function1 {

    public final CharSequence b;

    public final Function1 c;

    public final int a;

    public d(CharSequence charSequence, Function1 function1) {
        this.a = 4000;
        this.b = charSequence;
        this.c = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue = (Integer) obj;
        int i = this.a + intValue;
        int length2 = this.b.length();
        // An end past the text, or a negative sum from int overflow, is cut to the text length.
        // For example, start 9000 in a 10000-character text gives end 10000.
        if (i < 0 || i > length2) {
            i = length2;
        }
        return this.c.invoke(this.b.subSequence(intValue, i));
    }
}
