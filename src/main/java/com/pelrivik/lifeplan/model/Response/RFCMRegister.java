/*
 * Gson response for FCM token registration, pairing the shared "Result" status with a "Param"
 * block whose only value is the update outcome flag.
 */
package com.pelrivik.lifeplan.model.Response;

import com.google.gson.annotations.SerializedName;

public class RFCMRegister {
    @SerializedName(value = "Result")
    Result result;

    @SerializedName(value = "Param")
    Param param;

    public class Param {
        int complete_flag; // 업데이트 결과값 (1:성공, 0:실패)

        public int getComplete_flag() {
            return complete_flag;
        }
    }

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }
}
