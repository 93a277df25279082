/*
 * Keeps one Retrofit service for the Common interface. RetrofitCreator builds it on the first
 * getInstance call, and every later caller shares it. Each request method passes its body straight
 * to Common and returns the Retrofit Call unstarted, so the caller runs it with execute or
 * enqueue.
 */
package com.pelrivik.lifeplan.network.RManager;

import com.pelrivik.lifeplan.model.Request.AppInfo;
import com.pelrivik.lifeplan.model.Request.FCMRegister;
import com.pelrivik.lifeplan.model.Response.RAppInfo;
import com.pelrivik.lifeplan.model.Response.RFCMRegister;
import com.pelrivik.lifeplan.network.RCreator.RetrofitCreator;
import com.pelrivik.lifeplan.network.RInterface.Common;

import retrofit2.Call;

/**
 * One Retrofit service for the app's REST server, built on first use.
 */
public class RetrofitManager {

    private static RetrofitManager instance;
    private final Common common;

    private RetrofitManager() {
        common = RetrofitCreator.createRetrofit().create(Common.class);
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    public Call<RAppInfo> getAppInfo(AppInfo info) {
        return common.getAppInfo(info);
    }

    public Call<RFCMRegister> registerFCM(FCMRegister fcm) {
        return common.registerFCM(fcm);
    }
}
