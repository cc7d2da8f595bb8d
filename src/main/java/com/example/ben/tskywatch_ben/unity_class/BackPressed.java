/*
 * Callback for a back press that returns a String to its caller.
 */
package com.example.ben.tskywatch_ben.unity_class;

public interface BackPressed {

        String onBackPressed();
}
