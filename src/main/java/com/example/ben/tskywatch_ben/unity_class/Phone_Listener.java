/*
 * Callback that receives a phone number as a String to call.
 */
package com.example.ben.tskywatch_ben.unity_class;

public interface Phone_Listener {
    void Call_Phone(String Number);

}
