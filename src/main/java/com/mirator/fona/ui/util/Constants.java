/*
 * Holds a runtime logging switch and a fixed build identifier string.
 */
package com.mirator.fona.ui.util;

public class Constants {

    public static boolean LOGGING_ENABLED;

    public static final String BUILD_NUMBER = "3823:3833M";

}
