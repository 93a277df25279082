/*
 * Gives the widget host a new goal-list factory, built on the application context, for each
 * adapter request.
 */
package com.pelrivik.lifeplan.view.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

//ListView의 어댑터를 관리
public class LifeplanRemoteViewsService extends  RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new LifeplanRemoteViewFactory(getApplicationContext());
    }
}
