package com.valvivio.video.utils;

import java.util.regex.Pattern;

public class ValidateParam {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean validatePhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 1 when the password holds a space, 2 Chinese characters, 3 an asterisk, else 0.
     */
    public static int validateUserPasswords(String password) {
        if (password == null) {
            return 0;
        }
        if (password.contains(" ")) {
            return 1;
        }
        if (CHINESE.matcher(password).find()) {
            return 2;
        }
        if (password.contains("*")) {
            return 3;
        }
        return 0;
    }
}
