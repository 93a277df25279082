package com.pelrivik.lifeplan.network.RCreator;

import com.pelrivik.lifeplan.manager.Definition;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitCreator {

    /**
     * Builds a new Retrofit on every call. The two branches differ only in the BODY logging
     * interceptor, which is added in debug mode.
     */
    public static Retrofit createRetrofit() {
        if (Definition.DEBUG_MODE) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();//로그 자세히보기
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY); // 디버깅에 필요한 모든 요청을 보여줌
            //인터셉터 달기
            Interceptor headerInterceptor = chain -> {
                // The logging interceptor runs before this one, so logged requests do not show
                // these two headers.
                Request request = chain.request();
                // Requests are immutable, so the headers go on a rebuilt copy; addHeader appends
                // and does not replace existing values.
                request = request.newBuilder()
                        .addHeader("Accept", "Application/JSON")
                        .addHeader("App-Check", "YOUR_APP_CHECK_VALUE")
                        .build();

                return chain.proceed(request);
            };
            //OKHTTP3 client 생성
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor) //로그보여주기
                    .addInterceptor(headerInterceptor)  //request 헤더설정을 허용
                    .build();
            // .client(client) 로 클라이언트 형식을 생성.
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("lifeplan.server_url", "https://api-server.example/")) // 요청할 서버 주소
                    .client(client) //서버요청 클라이언트 지정
                    .addConverterFactory(GsonConverterFactory.create()) // 응답을 타입으로 변경하는 팩토리
                    .build();
        } else {
            //인터셉터 달기
            Interceptor headerInterceptor = chain -> {
                // Same header step as the debug branch, without logging.
                Request request = chain.request();
                request = request.newBuilder()
                        .addHeader("Accept", "Application/JSON")
                        .addHeader("App-Check", "YOUR_APP_CHECK_VALUE")
                        .build();

                return chain.proceed(request);
            };
            //OKHTTP3 client 생성
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(headerInterceptor)  //request 헤더설정을 허용
                    .build();
            // .client(client) 로 클라이언트 형식을 생성.
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("lifeplan.server_url", "https://api-server.example/")) // 요청할 서버 주소
                    .client(client) //서버요청 클라이언트 지정
                    .addConverterFactory(GsonConverterFactory.create()) // 응답을 타입으로 변경하는 팩토리
                    .build();
        }
    }

}
