// Stand-in for the platform's hidden com.android.internal.util.Predicate (dropped in API 30), which ACRA 4.9.2 needs.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
