/*
 * Builds the app-wide state when the process starts. It stores itself for getApp, initialises
 * xUtils and the image loader, reads the cached user and the cached city list, and picks the
 * current city. It then starts location updates, and each fix replaces mLocation.
 */
package com.rentenex.fangxiang.student.base;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentenex.fangxiang.student.bean.CityBean;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the app-wide state: the logged-in user, the chosen city, the hot-city list and the last
 * location.
 */
public class BaseApplication extends Application {

    // City used until one is chosen, when no hot-city list is cached yet.
    private static final String DEFAULT_CITY_NAME = "广州市";
    private static final String DEFAULT_CITY_AREANO = "440100";

    /**
     * Set in onCreate, so getApp returns null until the application has been created.
     */
    private static BaseApplication mApp;

    /**
     * null while logged out.
     */
    public UserBean mUser;
    /**
     * Never null.
     */
    public CityBean mCity;
    public List<CityBean> mListCity = new LinkedList<CityBean>();
    public BDLocation mLocation;

    public static BaseApplication getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        // The libraries are initialised before anything below reads the caches or loads images.
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        mUser = CacheUtil.getUserCache(this);
        List<CityBean> citys = CacheUtil.getCityCache(this);
        // With a cached list, its first city becomes current. Otherwise a fixed default is built.
        // Both branches set mCity.
        if (!CheckUtil.isEmpty(citys)) {
            mListCity.addAll(citys);
            mCity = mListCity.get(0);
        } else {
            mCity = new CityBean(DEFAULT_CITY_NAME, DEFAULT_CITY_AREANO);
        }

        LocationClient client = new LocationClient(this);
        // mLocation stays null until the first fix arrives, and after that it holds the latest
        // fix.
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mLocation = location;
            }
        });
        client.start();
    }
}
