// Stand-in for the com.elvovia.ad ad SDK: a result, either a value or an error.
package com.elvovia.ad.internal.util;

public class d {
    /** True on success. */
    public final boolean a;
    /** The error, on failure. */
    public final String b;
    /** The value, on success. */
    public final Object c;

    public d(boolean a, String b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
