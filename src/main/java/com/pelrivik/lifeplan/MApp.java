/*
 * Sets up app-wide state when the process starts, and gives other code a way to reach it. onCreate
 * stores this object in a static field, derives a debug flag from the manifest's debuggable bit,
 * picks the typefaces, creates notification channels when notifications are allowed, and starts
 * the mobile ads SDK. Other code reaches the object through getMAppContext, which throws until
 * onCreate has run. getDatabase opens the database lazily and closeDatabase drops it, so the next
 * call reopens it. The font helpers apply whatever setBaseFont chose, so they depend on that step
 * having run first.
 */
package com.pelrivik.lifeplan;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import com.pelrivik.lifeplan.alarm.NotificationHelper;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.manager.Definition;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class MApp extends MultiDexApplication {

	public static final String TAG = "MApp";

	/**
	 * Font constant chosen by setBaseFont; it controls line spacing in setNormalFontToView. It
	 * stays 0 when the locale has no bundled font.
	 */
	int currentFont;
	DBManager mDatabase;
	/**
	 * Assigned in onCreate and cleared in onTerminate; getMAppContext reads it from any thread, so
	 * it is declared volatile.
	 */
	private static volatile MApp instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Set before every other startup step so that those steps already see the flag.
		Definition.DEBUG_MODE = isDebuggable(this);
		// setBaseFont reads the saved font through getDataManager, which binds the DataManager to
		// this context the first time it is called.
		setBaseFont();
		createNotiChannels();
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				UtilManager.ELog(TAG,"MobileAds.initialize Completed");
			}
		});
	}

	/**
	 * Below Android 13 the system grants notification permission at install, so only newer
	 * versions need a runtime check.
	 */
	public boolean checkNotiPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// check if we have POST_NOTIFICATION permission
			return ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
		} else {
			return true;
		}
	}

	public void createNotiChannels() {
		// On Android 13+ without the permission, none of the four channels are created here.
		if(checkNotiPermission()) {
			UtilManager.ELog(TAG,"checkNotiPermission():" + true);

			// The receiver posts daily reminders on channel NOTIFICATION_DAILY and goal reminders on
			// NOTIFICATION_GOAL.
			NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_FCM);
			NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_FOREGROUND);
			NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_DAILY);
			NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_GOAL);
		}
	}

	/**
	 * Both stay null when checkLocaleForFont returns -1, because neither branch below assigns
	 * them.
	 */
	private Typeface regularType;
	private Typeface boldType;

	public void setBaseFont() {

		int result = checkLocaleForFont();

		if(result == 0) {
			// The "selected_font" preference defaults to 0. A value that matches no constant, for
			// example 99, falls to the final else: it gets Noto, yet currentFont still becomes 99.
			int type = getDataManager().getPrefInteger("selected_font", 0);
			if (type == Definition.FONT_NOTO) {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.otf");
			}else if (type == Definition.FONT_MYUNGJO) {
				// Fonts shipped as a single file use the same file for both the regular and the
				// bold typeface.
				regularType = Typeface.createFromAsset(getAssets(), "fonts/NanumMyeongjo.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/NanumMyeongjo.otf");
			}else if (type == Definition.FONT_HANNA) {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/hanna.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/hanna.otf");
			} else if (type == Definition.FONT_YEONSUNG) {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/yeonsung.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/yeonsung.otf");
			} else if (type == Definition.FONT_JUA) {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/jua.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/jua.otf");
			} else if (type == Definition.FONT_DOHYUN) {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/dohyun.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/dohyun.otf");
			}else if (type == Definition.FONT_GODO) {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/godom.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/godom.otf");
			}else if (type == Definition.FONT_JALNAN) {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/jalnan.ttf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/jalnan.ttf");
			} else {
				regularType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.otf");
				boldType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.otf");
			}
			currentFont = type;
		}else if(result == 1) { //vi

			regularType = Typeface.createFromAsset(getAssets(), "fonts/ongothic.otf");
			boldType = Typeface.createFromAsset(getAssets(), "fonts/ongothic.otf");
			currentFont = Definition.FONT_ONGOTHIC;

		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		instance = null;
	}

	// 0: en/ko, 1: vi, -1: other languages (no bundled font)
	public int checkLocaleForFont() {
		// Only the language part of the locale is compared, so "ko-KR" gives "ko" and returns 0.
		Locale loc = getApplicationContext().getResources().getConfiguration().locale;
		if(loc.getLanguage().contentEquals("en") || loc.getLanguage().contentEquals("ko")) {
			return 0;
		}else if(loc.getLanguage().contentEquals("vi")) {
			return 1;
		}
		return -1;
	}


	/**
	 * Opens the database on first use and then reuses it until closeDatabase sets the field back
	 * to null.
	 */
	public DBManager getDatabase() {
		if (mDatabase == null) {
			mDatabase = DBManager.getInstance(this);
			mDatabase.open();
		}
		return mDatabase;
	}

	/**
	 * Clearing the field makes the next getDatabase call fetch and open the database again.
	 */
	public void closeDatabase() {
		if(mDatabase!=null) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	/**
	 * The DataManager singleton gets this context only if it has none yet, so an earlier context
	 * is never replaced.
	 */
	public DataManager getDataManager() {
		if(DataManager.getInstance().getContext() == null) {
			DataManager.getInstance().setContext(this);
		}
		return DataManager.getInstance();
	}

	public void setNormalFontToView(TextView ...view) {
		for (TextView tv: view) {
			tv.setTypeface(regularType);
			// Noto gets a 1.1 line-spacing multiplier and every other value gets 1.3; this
			// includes ongothic and the unsupported-locale case where currentFont is 0.
			if(currentFont == Definition.FONT_NOTO) {
				tv.setLineSpacing(0, 1.1f);
			}else {
				tv.setLineSpacing(0, 1.3f);
			}
		}
	}
	public void setBoldFontToView(TextView ...view) {
		for (TextView tv: view) {
			tv.setTypeface(boldType);
		}
	}

	/**
	 * Throws if called before onCreate or after onTerminate.
	 */
	public static MApp getMAppContext() {
		if( instance == null )
			throw new IllegalStateException( "this application does not inherit MultiDexApplication" );
		return instance;
	}

	/**
	 * Tests the FLAG_DEBUGGABLE bit of this package's ApplicationInfo. If the package lookup
	 * fails, it returns false.
	 */
	private boolean isDebuggable(Context ctx) {
		boolean debuggable = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}catch (PackageManager.NameNotFoundException e){
		}
		return debuggable;
	}
}
