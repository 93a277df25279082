/*
 * Status block embedded in each response type here; it defaults to code 0 and an empty message.
 */
package com.pelrivik.lifeplan.model.Response;

public class Result {
    public int code;
    public String msg;

    public Result() {
        code = 0;
        msg = "";
    }
}
