/*
 * Draws every placed instance of the goal widget and routes its broadcasts. updateAppWidget wires
 * the home and add buttons to MainActivity, binds the list to LifeplanRemoteViewsService, sets a
 * broadcast template for list taps and asks the host to reload the list data. It then shows a
 * guide text when no goal passes the same repeat-versus-complete filter the factory uses.
 * updateAllWidget runs this for each instance, and onUpdate, the refresh action and size changes
 * all go through it. A tapped row comes back as a LIST_ACTION broadcast, whose goal id onReceive
 * forwards to MainActivity.
 */
package com.pelrivik.lifeplan.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.pelrivik.lifeplan.MApp;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.view.activity.MainActivity;

import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class LifeplanWidget extends AppWidgetProvider {

    public static final String ADD_ACTION 			= "com.pelrivik.lifeplan.ADD_ACTION";
    public static final String LIST_ACTION 			= "com.pelrivik.lifeplan.LIST_ACTION";
    /**
     * The extra key shared with the factory's fill-in intent and with the intent that reopens
     * MainActivity.
     */
    public static final String LIST_GOAL_ID 		= "com.pelrivik.lifeplan.LIST_GOAL_ID";
    /**
     * Receiving this action makes onReceive redraw every instance.
     */
    public static final String LIST_REFRESH_LOAD 	= "com.pelrivik.lifeplan.LIST_REFRESH_LOAD";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lifeplan);

        //앱홈으로 이동
        {
            Intent intent = new Intent(context, MainActivity.class);
            // Starting from a widget needs NEW_TASK, and CLEAR_TASK makes MainActivity start in a
            // fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Both button PendingIntents use request code 0, but the add intent carries
            // ADD_ACTION, so the two do not match and neither overwrites the other.
            int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
            views.setOnClickPendingIntent(R.id.btnHome, pendingIntent);
        }

        //목표추가
        {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(ADD_ACTION);
            int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flag);
            views.setOnClickPendingIntent(R.id.btnAdd, pendingIntent);
        }

        //ListView의 어댑터 지정
        {
            Intent intent = new Intent(context, LifeplanRemoteViewsService.class);
            // Row contents come from the factory that this service returns.
            views.setRemoteAdapter(R.id.listGoal, intent);
        }

        //Item을 누를 경우 상세 내용
        {
            Intent intent = new Intent(context, LifeplanWidget.class);
            intent.setAction(LIST_ACTION);
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // the list item fill-in intent needs a mutable template
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            // The template broadcasts LIST_ACTION back to this provider. Each row's fill-in intent
            // adds LIST_GOAL_ID.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
            views.setPendingIntentTemplate(R.id.listGoal, pendingIntent);
        }

        // This makes the host call the factory's onDataSetChanged, so the rows are reread from the
        // database.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listGoal);

        //내용 확인 및 문구 처리
        {
            // This test must stay the same as the filter in loadGoalData, or the guide text would
            // disagree with the list it sits over.
            int count = 0;
            Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllGoal(0);
            for(int i=0, size=cursor.getCount(); i<size; i++)
            {
                cursor.moveToNext();

                int goal_repeat = cursor.getInt(5);
                int goal_complete = cursor.getInt(6);

                if(goal_repeat != goal_complete)
                {
                    count++;
                }
            }
            cursor.close();
            // The guide is visible only when no goal passes the filter, i.e. when the list is
            // empty.
            if (count == 0) views.setViewVisibility(R.id.textGuide, RelativeLayout.VISIBLE);
            else            views.setViewVisibility(R.id.textGuide, RelativeLayout.GONE);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void updateAllWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName cm = new ComponentName(context, LifeplanWidget.class);
        // Returns the ids of all placed instances of this provider; with none placed, the loop
        // does nothing.
        int[] appIds = appWidgetManager.getAppWidgetIds(cm);
        for (int appId : appIds)
        {
            updateAppWidget(context, appWidgetManager, appId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        UtilManager.ELog("LifeplanWidget", "onUpdate:" + new Date());
        // Redraws every instance rather than only the ids passed in, then lets the base class run.
        updateAllWidget(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        UtilManager.ELog("LifeplanWidget", "onReceive:" + intent.getAction());

        // A null action goes straight to the base class and returns before the equals calls below
        // could throw.
        if (intent.getAction() == null)
        {
            super.onReceive(context, intent);
            return;
        }

        if(intent.getAction().equals(LIST_REFRESH_LOAD)) //새로고침을 위해
        {
            updateAllWidget(context);
        }
        else if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) //사용자에 의해 사이즈가 변경됨
        {
            updateAllWidget(context);
        } else if (intent.getAction().equals(LIST_ACTION)) //ListView의 특정 Item을 누름
        {
            int goal_id = intent.getIntExtra(LIST_GOAL_ID, -1);
            UtilManager.ELog("LifeplanWidget", "LIST_ACTION:" + goal_id);
            // The default of -1 and any non-positive id are ignored, so a tap without a valid goal
            // opens nothing.
            if (goal_id > 0) moveToActivity(context, MainActivity.class, goal_id);
        }
        // The base class still receives every action, so standard widget broadcasts reach its
        // callbacks, including onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Reopens the given activity in a new, cleared task, carrying LIST_ACTION and the tapped goal
     * id.
     */
    public void moveToActivity(Context context, Class cls, int goal_id)
    {
        Intent intent = new Intent(context, cls);
        intent.setAction(LIST_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LIST_GOAL_ID, goal_id);
        context.startActivity(intent);
    }
}
