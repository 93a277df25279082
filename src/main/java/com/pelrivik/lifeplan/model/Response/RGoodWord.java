/*
 * Gson response for the daily phrase call: "Result" carries status and "Param" one phrase string,
 * readable by field or getter.
 */
package com.pelrivik.lifeplan.model.Response;

import com.google.gson.annotations.SerializedName;

public class RGoodWord {
    @SerializedName(value = "Result")
    Result result;

    @SerializedName(value = "Param")
    Param param;

    public class Param {
        public String good_word;

        public String getGood_word() {
            return good_word;
        }
    }

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }
}
