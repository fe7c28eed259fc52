/*
 * Marker type for memo data, implemented by TextMemo.
 */
package com.torvibex.app.ext.photolocator.memo;

public interface I_Memo {
}
