/*
 * Request body naming the app and its version for the app-info call.
 */
package com.pelrivik.lifeplan.model.Request;

public class AppInfo {
    public String app_name;
    public String app_version;
}
