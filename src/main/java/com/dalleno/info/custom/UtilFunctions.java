package com.dalleno.info.custom;

/**
 * Small string checks shared by the add screens.
 */
public class UtilFunctions {

    /**
     * True for a non-null string with something besides blanks.
     */
    public static boolean stringIsNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }
}
