/*
 * Turns a raw string value into its display text.
 */
package com.ralnetix.service.android.ui.content;

public interface Formatter {
    String format(String value);
}
