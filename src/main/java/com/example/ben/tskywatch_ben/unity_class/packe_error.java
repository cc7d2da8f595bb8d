/*
 * Callback with no arguments or result, invoked through pacle_dowload_error.
 */
package com.example.ben.tskywatch_ben.unity_class;

public interface packe_error {
    void pacle_dowload_error();
}
