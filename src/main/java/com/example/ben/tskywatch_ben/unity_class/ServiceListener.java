/*
 * Callback with no arguments or result, invoked through System_Phone.
 */
package com.example.ben.tskywatch_ben.unity_class;

public interface ServiceListener {
        void System_Phone();

}
