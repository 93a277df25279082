/*
 * Request body with app name, FCM token and language for registerFCM.
 */
package com.pelrivik.lifeplan.model.Request;

public class FCMRegister {
    public String app_name;
    public String fcm;
    public String language;
}
