package com.rentenex.fangxiang.student.utils;

import java.util.List;

public class CheckUtil {

    /**
     * true for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * true for null or an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhoneNum(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
