package com.rentenex.fangxiang.student.utils;

import com.rentenex.fangxiang.student.wxapi.MD5;

import java.nio.charset.Charset;

public class MD5Util {

    /**
     * @return lower-case hex MD5 of the UTF-8 bytes of plain
     */
    public static String encrypt(String plain) {
        return MD5.getMessageDigest(plain.getBytes(Charset.forName("UTF-8")));
    }
}
