/*
 * Gson response for the app-info call: the JSON keys "Result" and "Param" map to the shared status
 * object and a nested Param holding the latest version, update message and link, notice text and
 * visibility, and the ad switch. Callers read everything through getters, and Gson leaves either
 * field null when the server omits that key.
 */
package com.pelrivik.lifeplan.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAppInfo {
    @SerializedName(value = "Result")
    Result result;

    @SerializedName(value = "Param")
    Param param;

    public class Param {
        String latest_version; //최신 버전
        String update_msg; //업데이트 메세지
        String update_url;
        String notice_msg;
        int notice_enable; //0: visibility GONE, 1: visibility VISIBLE
        public int ad_enable; //0: 광고 비활성화, 1: 광고 보이게

        public String getLatest_version() {
            return latest_version;
        }

        public String getUpdate_msg() {
            return update_msg;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public String getNotice_msg() {
            return notice_msg;
        }

        public int getNotice_enable() {
            return notice_enable;
        }

        public int getAd_enable() {
            return ad_enable;
        }
    }

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }
}
