/*
 * One callback that receives the position of the tapped list item.
 */
package com.Telsalor.yellow;

/**
 * Told which item of a list was tapped.
 */
public interface ProgressListener {
    void onProgress(int position);
}
