/*
 * Abstract ContentProvider base that holds a per-thread Boolean flag for subclasses.
 */
package com.Telsalor.yellow;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> threadFlag = new ThreadLocal();
}
