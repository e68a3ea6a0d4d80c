package com.valvivio.video.utils;

public class StringUtil {

    /**
     * A phone number as a contact stores it, e.g. "138 0013-8000", reduced to its digits (and a
     * leading +).
     */
    public static String splitString(String phone) {
        if (phone == null) {
            return "";
        }
        return phone.replaceAll("[^0-9+]", "");
    }
}
