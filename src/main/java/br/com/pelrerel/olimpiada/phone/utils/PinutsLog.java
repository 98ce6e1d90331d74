/*
 * Provides the logging entry points used across the app, in v, d, e, i and w forms that take a tag
 * or the calling object plus a plain message or a format string with arguments. Every method body
 * is empty, so calls produce no output, though callers still build any concatenated message before
 * the call.
 */
package br.com.pelrerel.olimpiada.phone.utils;

public class PinutsLog
{
    public static final boolean DEBUG_MODE_ENABLED = false;

    public static final boolean CRITTERCISM_ENABLED = true;

    /**
     * Format arguments are accepted but never formatted, so a bad format string raises no error
     * here.
     */
    public static void v( String tag, String formater, Object... args )
    {
    }

    public static void v( Object currentClass, String formater, Object... args )
    {
    }

    public static void v( String tag, String log )
    {
    }

    public static void v( Object currentClass, String log )
    {
    }

    public static void d( String tag, String formater, Object... args )
    {
    }

    public static void d( Object currentClass, String formater, Object... args )
    {
    }

    public static void d( String tag, String log )
    {
    }

    public static void d( Object currentClass, String log )
    {
    }

    public static void e( String tag, String formater, Object... args )
    {
    }

    public static void e( Object currentClass, String formater, Object... args )
    {
    }

    public static void e( String tag, String log )
    {
    }

    public static void e( Object currentClass, String log )
    {
    }

    public static void i( String tag, String formater, Object... args )
    {
    }

    public static void i( Object currentClass, String formater, Object... args )
    {
    }

    public static void i( String tag, String log )
    {
    }

    public static void i( Object currentClass, String log )
    {
    }

    public static void w( String tag, String formater, Object... args )
    {
    }

    public static void w( Object currentClass, String formater, Object... args )
    {
    }

    public static void w( String tag, String log )
    {
    }

    public static void w( Object currentClass, String log )
    {
    }
}
