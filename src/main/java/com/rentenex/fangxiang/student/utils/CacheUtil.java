/*
 * Saves and reads small app state in three private SharedPreferences files: the user as JSON plus
 * a last-update string in tb_user, the city list as JSON in tb_city, and two integers in
 * tb_subject. Each call opens its file by name, so callers share no in-memory state. Gson converts
 * the user and city data to and from JSON; the other values are stored as they are.
 */
package com.rentenex.fangxiang.student.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.bean.CityBean;
import com.rentenex.fangxiang.student.bean.UserBean;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers over private SharedPreferences. commit() writes
 * synchronously on the calling thread, and its result is ignored.
 */
public class CacheUtil {

    private static final String TAG = CacheUtil.class.getSimpleName();

    /**
     * Public and non-final, but they serve as file names and keys, so changing one at runtime
     * makes earlier saved data unreachable.
     */
    public static String USER_TABLE = "tb_user";
    public static String USER_JSON = "user_json";
    public static String SUB_LAST_UPDATE_TIME = "sub_last_update_time";

    public static String CITY_TABLE = "tb_city";
    public static String CITY_JSON = "city_json";

    public static String SUBJECT_TABLE = "tb_subject";
    public static String SUBJECT_ONE_LAST = "subject_one_last";
    public static String SUBJECT_FOUR_LAST = "subject_four_last";

    /**
     * Stores the JSON string exactly as given; getUserCache later parses it as a UserBean, so it
     * must be in that shape.
     */
    public static void saveUserCache(Context context, String json) {
        SharedPreferences shared = context.getSharedPreferences(USER_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(USER_JSON, json);
        editor.commit();
    }

    public static void saveSubLastUpdatTime(Context context, String lastTime) {
        SharedPreferences shared = context.getSharedPreferences(USER_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(SUB_LAST_UPDATE_TIME, lastTime);
        editor.commit();
    }

    public static String getSubLastUpdatTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(USER_TABLE, Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved.
        String lastTime = shared.getString(SUB_LAST_UPDATE_TIME, "");
        return lastTime;
    }

    /**
     * Same key as saveUserCache, but serializes the bean first, so this overwrites whatever raw
     * JSON was stored before.
     */
    public static void updateUserCache(Context context, UserBean user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        SharedPreferences shared = context.getSharedPreferences(USER_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(USER_JSON, json);
        editor.commit();
    }

    public static UserBean getUserCache(Context context) {
        UserBean user = null;
        SharedPreferences shared = context.getSharedPreferences(USER_TABLE, Context.MODE_PRIVATE);
        String json = shared.getString(USER_JSON, null);
        // A missing or empty value yields null rather than a parse attempt, so callers must handle
        // a null user.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            user = gson.fromJson(json, UserBean.class);
        }
        return user;
    }

    public static void delUserCache(Context context) {
        SharedPreferences shared = context.getSharedPreferences(USER_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Clears the whole tb_user file, so the subject last-update time is erased along with the
        // user.
        editor.clear();
        editor.commit();
    }

    public static void saveCityCache(Context context, String json) {
        SharedPreferences shared = context.getSharedPreferences(CITY_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(CITY_JSON, json);
        editor.commit();
    }

    public static List<CityBean> getCityCache(Context context) {
        List<CityBean> list = null;
        SharedPreferences shared = context.getSharedPreferences(CITY_TABLE, Context.MODE_PRIVATE);
        String json = shared.getString(CITY_JSON, null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedList<CityBean>>() {
            }.getType();
            // Parsed into a LinkedList; the method returns null when no city JSON is stored.
            list = gson.fromJson(json, type);
        }
        return list;
    }

    public static void saveSubjectOneLast(Context context, int number) {
        SharedPreferences shared = context.getSharedPreferences(SUBJECT_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(SUBJECT_ONE_LAST, number);
        editor.commit();
    }

    public static int getSubjectOneLast(Context context) {
        SharedPreferences shared = context.getSharedPreferences(SUBJECT_TABLE, Context.MODE_PRIVATE);
        // Defaults to 1 when nothing has been saved, so a fresh install reads 1, not 0.
        int number = shared.getInt(SUBJECT_ONE_LAST, 1);
        return number;
    }

    public static void saveSubjectFourLast(Context context, int number) {
        SharedPreferences shared = context.getSharedPreferences(SUBJECT_TABLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(SUBJECT_FOUR_LAST, number);
        editor.commit();
    }

    public static int getSubjectFourLast(Context context) {
        SharedPreferences shared = context.getSharedPreferences(SUBJECT_TABLE, Context.MODE_PRIVATE);
        // Same default of 1 as the subject-one value.
        int number = shared.getInt(SUBJECT_FOUR_LAST, 1);
        return number;
    }
}
