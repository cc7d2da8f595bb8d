/*
 * Declares an empty public class with no fields and no methods beyond the default constructor.
 */
package com.example.ben.tskywatch_ben.BlueTooth_LE_Function;

public class BLE_Conn_Mechanism {
}
