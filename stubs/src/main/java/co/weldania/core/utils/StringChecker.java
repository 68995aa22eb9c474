// Stand-in for co.weldania.core.utils.StringChecker of the chat library that can't be had.
package co.weldania.core.utils;

public class StringChecker {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
