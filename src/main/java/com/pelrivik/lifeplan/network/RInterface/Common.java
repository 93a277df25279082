/*
 * Retrofit service with three POST endpoints under /tm_timer. App info and FCM registration each
 * send a request body, which the Gson converter added in RetrofitCreator turns into JSON. The
 * daily phrase call sends no body. Each method returns a Call that does nothing until the caller
 * executes or enqueues it.
 */
package com.pelrivik.lifeplan.network.RInterface;

import com.pelrivik.lifeplan.model.Request.AppInfo;
import com.pelrivik.lifeplan.model.Request.FCMRegister;
import com.pelrivik.lifeplan.model.Response.RAppInfo;
import com.pelrivik.lifeplan.model.Response.RFCMRegister;
import com.pelrivik.lifeplan.model.Response.RGoodWord;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Common {
    /**
     * 앱 최신정보 확인
     */
    @POST("/tm_timer/app_info")
    Call<RAppInfo> getAppInfo(@Body AppInfo info);

    /**
     * fcm 토큰 등록
     */
    @POST("/tm_timer/fcm_register_lifeplan")
    Call<RFCMRegister> registerFCM(@Body FCMRegister fcm);

    /**
     * 오늘의 한 마디 얻기
     */
    @POST("/tm_timer/get_good_word")
    Call<RGoodWord> getGoodWord();
}
