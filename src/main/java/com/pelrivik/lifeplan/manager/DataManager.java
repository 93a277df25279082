/*
 * Keeps one shared manager that holds an Android Context and wraps a single private
 * SharedPreferences file with typed get and set calls, next to public static fields that any
 * screen can read or overwrite as shared state. A caller must hand a Context to setContext on the
 * object from getInstance before any pref method runs, because each of them opens the file through
 * that Context.
 */
package com.pelrivik.lifeplan.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.model.Common.CompleteData;
import com.pelrivik.lifeplan.model.Common.GoalData;

public class DataManager {
	/**
	 * Null until setContext is called; while it stays null, every pref method throws
	 * NullPointerException on its first line.
	 */
	private Context m_context;
	private static DataManager m_instance;

	/**
	 * Public and static, so all classes share and may replace these objects; they start null and
	 * nothing in this class fills them.
	 */
	public static CompleteData completeData;
	public static GoalData goalData;

	/**
	 * Starts at -1 until some caller assigns it; selected_repeat starts at REMIND_NONE, which is
	 * 0.
	 */
	public static int selectedCategory = -1;

	public static int selected_repeat = Definition.REMIND_NONE;

	/**
	 * Stays 0.0f until other code assigns it.
	 */
	public static float screenSize;

	private DataManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DataManager getInstance() {
		if (m_instance == null) {
			m_instance = new DataManager();
		}
		return m_instance;
	}

	public void setContext(Context context) {
		m_context = context;
	}

	public Context getContext() {
		return m_context;
	}

	public void setPrefBoolean(String id, boolean val) {
		// The file name is the app_label string, so if that text changes
		// or differs between locales, values saved earlier are no longer found.
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// read right after sees the new value, but a failed disk write is not reported to the
		// caller.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(id, val);
		editor.apply();
	}

	public void setPrefInteger(String id, int val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(id, val);
		editor.apply();
	}

	public void setPrefLong(String id, long val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(id, val);
		editor.apply();
	}

	public void setPrefFloat(String id, long val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(id, val);
		editor.apply();
	}

	public void setPrefString(String id, String val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(id, val);
		editor.apply();
	}

	/**
	 * Returns def_val when the key is absent; if the key holds a value of another type,
	 * SharedPreferences throws ClassCastException, as do the other typed getters below.
	 */
	public boolean getPrefBoolean(String id, boolean def_val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getBoolean(id, def_val);
	}

	public int getPrefInteger(String id, int def_val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getInt(id, def_val);
	}

	public long getPrefLong(String id, long def_val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getLong(id, def_val);
	}

	public float getPrefFloat(String id, float def_val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getFloat(id, def_val);
	}

	public String getPrefString(String id, String def_val) {
		SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
		return prefs.getString(id, def_val);
	}

}
