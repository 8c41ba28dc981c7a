/*
 * Adds nothing to the support library FileProvider; all of its behavior is inherited.
 */
package com.Telsalor.yellow;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {

}
