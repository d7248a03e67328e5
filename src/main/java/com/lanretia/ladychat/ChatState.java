/*
 * Holds one static string shared across the process, empty by default.
 */
package com.lanretia.ladychat;

public class ChatState {

    protected static String currentValue = "";

}
