/*
 * Wraps a prebuilt SQLite database of categories, goals and completion records behind one shared
 * manager. getInstance hands out a single instance, and open() must run before anything else. On
 * first use, open() copies the bundled database file out of the app assets, then opens it
 * read-write and stores the handle in the inner helper, where every other method reads it.
 * Categories and goals are soft-deleted by setting their state to 9, and the list queries for
 * active rows filter on state 1; completion records are deleted outright. Fetch methods return
 * open cursors that the caller must close, while the scalar getters close theirs before returning.
 */
package com.pelrivik.lifeplan.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBManager {

    /**
     * Kept so that open() can build the helper, which needs the context for asset access and the
     * database path.
     */
    private Context mContext = null;
    /**
     * Stays null until open() creates it; every query method dereferences it, so open() has to
     * come first.
     */
    private DatabaseHelper mDbHelper = null;
    /**
     * The one shared manager; close() resets it so the next getInstance call builds a new one.
     */
    private static DBManager instance = null;

    private DBManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only the context from the first call is kept; later calls return the same manager and ignore
     * their argument until close() clears the instance.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * createDataBase must run before openDataBase, because the open call does not create a missing
     * file. A failed asset copy surfaces as a thrown Error, not as a false return. A second call
     * reuses the same helper and its existing handle.
     */
    public boolean open() {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(this.mContext);
        }
        mDbHelper.createDataBase();
        if (mDbHelper.openDataBase()) {
            return true;
        } else
            return false;
    }

    // close
    public void close() {
        // Dropping the instance means the next getInstance builds a manager with no helper, so
        // open() has to be called again before any query.
        mDbHelper.close();
        instance = null;
    }

    public long createCategory(String categoryName, int color, int order,
                               String today) {
        // 카테고리의 이름, 컬러, 순서, 생성날짜 기록 후 카테고리 아이디 리턴
        // order값 알아오려면 getNextCategoryOrder() 이용
        ContentValues args = new ContentValues();
        args.put("CategoryName", categoryName);
        args.put("CategoryColor", color);
        args.put("CategoryOrder", order);
        args.put("CategoryDate", today);
        // Returns the new row id, or -1 if SQLite rejected the insert.
        return mDbHelper.myDataBase.insert(Definition.DATABASE_CATEGORY_TABLE,
                null, args);
    }

    public boolean updateCategory(int category_id, String categoryName,
                                  int color, int order, int state) {
        // 카테고리의 아이디, 이름, 컬러, 순서, 상태 입력 후 업데이트
        // 값 변경하지 않는 부분은 null값(문자열) 또는 -1(정수) 돌려주세요
        ContentValues args = new ContentValues();
        // Each argument acts as a sentinel: null or -1 leaves that column unchanged. As a result,
        // a real value of -1 can't be stored through this method.
        if (categoryName != null)
            args.put("CategoryName", categoryName);
        if (color != -1)
            args.put("CategoryColor", color);
        if (order != -1)
            args.put("CategoryOrder", order);
        if (state != -1)
            args.put("CategoryState", state);

        // With nothing to write, it returns false without touching the database. Otherwise it
        // returns true only if a row with that id was changed.
        if (args.size() == 0)
            return false;
        return mDbHelper.myDataBase.update(Definition.DATABASE_CATEGORY_TABLE,
                args, "CategoryID=" + category_id, null) > 0;
    }

    public boolean deleteCategory(int categoryId) {
        // One timestamp text format is used for the DeleteDate of every goal removed along with
        // the category.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // A single Date is taken before the loop, so all goals of this category get the same
        // DeleteDate.
        Date d = new Date();

        // 카테고리 지우면서 카테고리에 소속된 목표 모두 삭제
        Cursor goal_cursor = fetchAllGoal(categoryId);
        // The cursor starts before the first row, so moveToNext lands on row i each pass. Column 0
        // is GoalID, as in fetchAllGoal's column list. An id of 0 makes fetchAllGoal return every
        // active goal, and all of those are soft-deleted here.
        for (int i = 0, count = goal_cursor.getCount(); i < count; i++) {
            goal_cursor.moveToNext();
            deleteGoal(goal_cursor.getInt(0), dateFormat.format(d));
        }
        goal_cursor.close();

        // status -> delete (9)
        ContentValues args = new ContentValues();
        // The row is kept with state 9. Because the category list queries filter on state 1, it
        // simply stops appearing.
        args.put("CategoryState", 9);

        return mDbHelper.myDataBase.update(Definition.DATABASE_CATEGORY_TABLE,
                args, "CategoryID=" + categoryId, null) > 0;
    }

    /**
     * There is no state filter, so a deleted category reports 9. An unknown id reports -1 through
     * closeCursorAndReturnM1.
     */
    public int getCategoryState(int categoryId) {
        String columnString[] = {"CategoryState"};
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_CATEGORY_TABLE, columnString,
                "CategoryID=" + categoryId, null, null,
                null, null);

        return closeCursorAndReturnM1(cursor);
    }

    /**
     * An unknown id yields an empty string; a deleted category still returns its name, since state
     * is not checked.
     */
    public String getCategoryName(int categoryId) {
        String ret = "";
        String columnString[] = {"CategoryName"};
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_CATEGORY_TABLE, columnString,
                "CategoryID=" + categoryId, null, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) { // No data
                cursor.close();
                return "";
            }
            cursor.moveToFirst();
            ret = cursor.getString(0);
            cursor.close();
        }
        return ret;
    }

    /**
     * Only active categories count. For example, with active orders 1, 3 and 4, the result is 5.
     * Orders held by deleted categories are ignored, so a new category may reuse one of them.
     */
    public int getNextCategoryOrder() {
        // state==1인것 중 max(order) + 1 값 리턴
        String sql = "SELECT MAX(CategoryOrder) FROM "
                + Definition.DATABASE_CATEGORY_TABLE + " WHERE "
                + "CategoryState=1";
        Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, null);
        return closeCursorAndReturn(cursor) + 1;
    }

    /**
     * Columns come back in this order, so index 0 is CategoryID and index 5 is CategoryState. A
     * deleted or unknown id gives an empty cursor.
     */
    public Cursor fetchCategory(int categoryId) {
        // state 1이며 id가 categoryId인 녀석의 모든 column값 리턴
        String columnString[] = {"CategoryID",
                "CategoryName", "CategoryColor",
                "CategoryOrder", "CategoryDate",
                "CategoryState",};
        // return cursor filled with results
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_CATEGORY_TABLE, columnString,
                "CategoryState=1 AND "
                        + "CategoryID=" + categoryId, null,
                null, null, "CategoryOrder ASC");
        return cursor;
    }

    /**
     * Uses the same column order as fetchCategory, sorted by CategoryOrder so that the lowest
     * order comes first.
     */
    public Cursor fetchAllCategory() {
        // state 1인 녀석들의 모든 column값 리턴
        String columnString[] = {"CategoryID",
                "CategoryName", "CategoryColor",
                "CategoryOrder", "CategoryDate",
                "CategoryState",};
        // return cursor filled with results
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_CATEGORY_TABLE, columnString,
                "CategoryState=1", null, null, null,
                "CategoryOrder ASC");
        return cursor;
    }

    /**
     * GoalRepeat, GoalComplete, GoalState and the two date columns other than CreateDate are not
     * written here, so they take whatever the table gives them. Returns the new GoalID, or -1 if
     * the insert fails.
     */
    public long createGoal(int categoryId, String title, String details,
                           int type, int increase, float start, float goal, String weekday,
                           String unit, String startDay, String endDay, int alarmFlag,
                           String alarmTime, int order, String date) {
        // 목표의 생성 :
        // 카테고리 아이디, 제목, 디테일, 타입, 증감, 시작값, 끝값, 요일, 단위, 시작일자, 끝일자, 알람유무, 알람시간, 목표 순서, 생성날짜 기록
        // order 값 알아오려면 getNextGoalOrder() 이용
        // 완료 후 목표 아이디 리턴
        ContentValues args = new ContentValues();
        args.put("CategoryID", categoryId);
        args.put("Title", title);
        args.put("Details", details);
        args.put("GoalType", type);
        args.put("Indecr", increase);
        args.put("StartNum", start);
        args.put("GoalNum", goal);
        args.put("Weekday", weekday);
        args.put("GoalUnit", unit);
        args.put("StartDate", startDay);
        args.put("EndDate", endDay);
        args.put("AlarmFlag", alarmFlag);
        args.put("AlarmTime", alarmTime);
        args.put("GoalOrder", order);
        args.put("CreateDate", date);
        return mDbHelper.myDataBase.insert(Definition.DATABASE_GOAL_TABLE,
                null, args);
    }

    /**
     * The float values start and goal are also compared against -1, so neither can be set to
     * exactly -1 through this method. Passing date overwrites CreateDate. The result is false when
     * nothing was supplied, otherwise whether a row with this id changed.
     */
    public boolean updateGoal(int goalId, int categoryId, int repeat,
                              int complete, String title, String details, int type,
                              int increase, float start, float goal, String weekday,
                              String unit, String startDay, String endDay, int alarmFlag,
                              String alarmTime, int order, String date, String completeDate) {
        // 목표의 수정 :
        // 목표 아이디, 카테고리 아이디, 반복 횟수, 반복 완료 횟수, 제목, 디테일, 타입, 증감, 시작값, 끝값, 요일, 단위, 시작일자, 끝일자, 알람유무, 알람시간, 목표 순서, 생성날짜, 완료날짜
        // 값 변경하지 않는 부분은 null값(문자열) 또는 -1(숫자) 돌려주세요
        // 업데이트 성공 여부 리턴
        ContentValues args = new ContentValues();
        if (categoryId != -1) {
            args.put("CategoryID", categoryId);
        }
        if (repeat != -1) {
            args.put("GoalRepeat", repeat);
        }
        if (complete != -1) {
            args.put("GoalComplete", complete);
        }
        if (title != null) {
            args.put("Title", title);
        }
        if (details != null) {
            args.put("Details", details);
        }
        if (type != -1) {
            args.put("GoalType", type);
        }
        if (increase != -1) {
            args.put("Indecr", increase);
        }
        if (start != -1) {
            args.put("StartNum", start);
        }
        if (goal != -1) {
            args.put("GoalNum", goal);
        }
        if (weekday != null) {
            args.put("Weekday", weekday);
        }
        if (unit != null) {
            args.put("GoalUnit", unit);
        }
        if (startDay != null) {
            args.put("StartDate", startDay);
        }
        if (endDay != null) {
            args.put("EndDate", endDay);
        }
        if (alarmFlag != -1) {
            args.put("AlarmFlag", alarmFlag);
        }
        if (alarmTime != null) {
            args.put("AlarmTime", alarmTime);
        }
        if (order != -1) {
            args.put("GoalOrder", order);
        }
        if (date != null) {
            args.put("CreateDate", date);
        }
        if (completeDate != null) {
            args.put("CompleteDate", completeDate);
        }

        if (args.size() == 0)
            return false;
        return mDbHelper.myDataBase.update(Definition.DATABASE_GOAL_TABLE,
                args, "GoalID=" + goalId, null) > 0;
    }

    /**
     * Writes the given state directly. For example, 1 brings a soft-deleted goal back into every
     * state-1 list.
     */
    public boolean restoreGoal(int goalId, int status) {
        ContentValues args = new ContentValues();
        if (status != -1)
            args.put("GoalState", status);

        return mDbHelper.myDataBase.update(Definition.DATABASE_GOAL_TABLE,
                args, "GoalID=" + goalId, null) > 0;
    }

    /**
     * A soft delete: the row stays, and fetchDeletedGoals later sorts by the DeleteDate written
     * here.
     */
    public boolean deleteGoal(int goalId, String day) { // status -> 9
        ContentValues args = new ContentValues();
        args.put("DeleteDate", day);
        args.put("GoalState", 9);

        return mDbHelper.myDataBase.update(Definition.DATABASE_GOAL_TABLE,
                args, "GoalID=" + goalId, null) > 0;
    }

    /**
     * Removes the goal row itself. Completion rows that reference this GoalID are not touched by
     * this method.
     */
    public boolean deleteGoalCompletely(int goalId) {// 진짜 Goal 지우기
        return mDbHelper.myDataBase.delete(Definition.DATABASE_GOAL_TABLE,
                "GoalID=" + goalId, null) > 0;
    }

    /**
     * Unlike getNextCategoryOrder, this takes the maximum over every goal, deleted ones included.
     * For example, with orders 2, 7 and a deleted 9, it returns 10.
     */
    public int getNextGoalOrder() {
        // order 다음 만들어질 목표의 order 값 리턴
        String sql = "SELECT MAX(GoalOrder) FROM "
                + Definition.DATABASE_GOAL_TABLE;
        Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, null);
        return closeCursorAndReturn(cursor) + 1;
    }

    /**
     * Category 0 means every category. A goal counts as completed once GoalComplete is above 0,
     * and the newest CompleteDate comes first. Both branches use the same column list, so indexes
     * match those of fetchAllGoal.
     */
    public Cursor fetchCompleteGoal(int category) {
        if (category == 0) {
            String columnString[] = {"GoalID",
                    "CategoryID", "Title",
                    "Details", "GoalType",
                    "GoalRepeat", "GoalComplete",
                    "Indecr", "StartNum",
                    "GoalNum", "Weekday",
                    "GoalUnit", "StartDate",
                    "EndDate", "AlarmFlag",
                    "AlarmTime",
                    "GoalState", "GoalOrder",
                    "CreateDate",
                    "DeleteDate",
                    "CompleteDate"};
            Cursor cursor = mDbHelper.myDataBase.query(
                    Definition.DATABASE_GOAL_TABLE, columnString,
                    "GoalState=1 AND "
                            + "GoalComplete>0", null, null,
                    null, "CompleteDate DESC");
            return cursor;
        } else {
            String columnString[] = {"GoalID",
                    "CategoryID", "Title",
                    "Details", "GoalType",
                    "GoalRepeat", "GoalComplete",
                    "Indecr", "StartNum",
                    "GoalNum", "Weekday",
                    "GoalUnit", "StartDate",
                    "EndDate", "AlarmFlag",
                    "AlarmTime",
                    "GoalState", "GoalOrder",
                    "CreateDate",
                    "DeleteDate",
                    "CompleteDate"};
            Cursor cursor = mDbHelper.myDataBase
                    .query(Definition.DATABASE_GOAL_TABLE, columnString,
                            "CategoryID"
                                    + "="
                                    + category
                                    + " AND "
                                    + "GoalState"
                                    + "=1 AND "
                                    + "GoalComplete>0",
                            null, null, null, "CompleteDate"
                                    + " DESC");
            return cursor;
        }
    }

    /**
     * Counts active goals whose repeat count differs from the completed count. For example,
     * GoalRepeat 3 with GoalComplete 3 is left out, while 3 with 1 is counted.
     */
    public int numOfAllGoal() {
        // 현재 진행 가능한 목표의 개수 리턴
        String sql = "SELECT COUNT(*) FROM " + Definition.DATABASE_GOAL_TABLE
                + " WHERE GoalState=1 AND "
                + "GoalRepeat!="
                + "GoalComplete";
        Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, null);

        return closeCursorAndReturn(cursor);
    }

    /**
     * Only active goals with AlarmFlag 1 are returned, highest GoalOrder first.
     */
    public Cursor fetchGoalForAlarm() {
        // 알람이 켜져있는 목표의 모든 정보 알아오기
        String columnString[] = {"GoalID",
                "CategoryID", "Title",
                "Details", "GoalType",
                "GoalRepeat", "GoalComplete",
                "Indecr", "StartNum",
                "GoalNum", "Weekday",
                "GoalUnit", "StartDate",
                "EndDate", "AlarmFlag",
                "AlarmTime", "GoalState",
                "GoalOrder", "CreateDate",
                "DeleteDate", "CompleteDate"};
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_GOAL_TABLE, columnString,
                "GoalState=1 AND "
                        + "AlarmFlag=1", null, null,
                null, "GoalOrder DESC");
        return cursor;
    }

    // 설정된 카테고리에 맞는 골 정보 보여주기, status가 1인 것만, order asc
    public Cursor fetchAllGoal(int categoryId) {
        // Category 0 selects active goals of every category. deleteCategory relies on column 0
        // being GoalID.
        if (categoryId == 0) {
            String columnString[] = {"GoalID",
                    "CategoryID", "Title",
                    "Details", "GoalType",
                    "GoalRepeat", "GoalComplete",
                    "Indecr", "StartNum",
                    "GoalNum", "Weekday",
                    "GoalUnit", "StartDate",
                    "EndDate", "AlarmFlag",
                    "AlarmTime",
                    "GoalState", "GoalOrder",
                    "CreateDate",
                    "DeleteDate",
                    "CompleteDate"};
            // return cursor filled with results
            Cursor cursor = mDbHelper.myDataBase
                    .query(Definition.DATABASE_GOAL_TABLE, columnString,
                            "GoalState=1", null, null,
                            null, "GoalOrder ASC");
            return cursor;
        } else {
            String columnString[] = {"GoalID",
                    "CategoryID", "Title",
                    "Details", "GoalType",
                    "GoalRepeat", "GoalComplete",
                    "Indecr", "StartNum",
                    "GoalNum", "Weekday",
                    "GoalUnit", "StartDate",
                    "EndDate", "AlarmFlag",
                    "AlarmTime",
                    "GoalState", "GoalOrder",
                    "CreateDate",
                    "DeleteDate",
                    "CompleteDate"};
            // return cursor filled with results
            Cursor cursor = mDbHelper.myDataBase.query(
                    Definition.DATABASE_GOAL_TABLE, columnString,
                    "CategoryID=" + categoryId
                            + " AND GoalState=1",
                    null, null, null, "GoalOrder ASC");
            return cursor;
        }
    }

    /**
     * There is no state filter, so soft-deleted goals are returned too. An unknown id gives an
     * empty cursor.
     */
    public Cursor fetchGoal(int goalId) {
        // 목표 아이디가 id인녀석의 모든 정보 가져오기
        String columnString[] = {"GoalID",
                "CategoryID", "Title",
                "Details", "GoalType",
                "GoalRepeat", "GoalComplete",
                "Indecr", "StartNum",
                "GoalNum", "Weekday",
                "GoalUnit", "StartDate",
                "EndDate", "AlarmFlag",
                "AlarmTime", "GoalState",
                "GoalOrder", "CreateDate",
                "DeleteDate", "CompleteDate"};
        // return cursor filled with results
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_GOAL_TABLE, columnString,
                "GoalID=" + goalId, null, null, null, null);
        return cursor;
    }

    /**
     * Lists only soft-deleted goals, the most recently deleted first.
     */
    public Cursor fetchDeletedGoals() {
        String columnString[] = {"GoalID",
                "CategoryID", "Title",
                "Details", "GoalType",
                "GoalRepeat", "GoalComplete",
                "Indecr", "StartNum",
                "GoalNum", "Weekday",
                "GoalUnit", "StartDate",
                "EndDate", "AlarmFlag",
                "AlarmTime", "GoalState",
                "GoalOrder", "CreateDate",
                "DeleteDate", "CompleteDate"};
        // return cursor filled with results
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_GOAL_TABLE, columnString,
                "GoalState=9", null, null, null,
                "DeleteDate DESC");
        return cursor;
    }

    // 목표와 반복 회차별 프로그레스 합계 받기
    public float getProgressForGoal(int goalId, int goalRepeat) {
        // Adds up Progress over every completion record of one goal and one repeat round. For
        // example, records of 1.5 and 2 give 3.5. The join needs a matching goal row, so records
        // whose goal was fully deleted add nothing.
        String sql = "SELECT SUM(" + Definition.DATABASE_COMPLETE_TABLE + "."
                + "'Progress'" + ") FROM "
                + Definition.DATABASE_COMPLETE_TABLE + " JOIN "
                + Definition.DATABASE_GOAL_TABLE + " ON "
                + Definition.DATABASE_GOAL_TABLE + "." + "'GoalID'" + " = "
                + Definition.DATABASE_COMPLETE_TABLE + "." + "'GoalID'" + " WHERE "
                + Definition.DATABASE_COMPLETE_TABLE + "." + "'GoalID'" + "=" + goalId
                + " AND " + Definition.DATABASE_COMPLETE_TABLE + "."
                + "'GoalRepeat'" + "=" + goalRepeat;

        Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, null);
        return closeCursorAndReturnF(cursor);
    }

    // return cursor.get(0) and close cursor value is integer
    public int closeCursorAndReturn(Cursor cursor) {
        // Reads column 0 of the first row and closes the cursor. A null cursor or an empty result
        // gives 0. Aggregate queries without GROUP BY always return one row, so for them the empty
        // branch does not apply.
        int ret = 0;
        if (cursor != null) {
            if (cursor.getCount() == 0) { // No data
                cursor.close();
                return 0;
            }
            cursor.moveToFirst();
            ret = cursor.getInt(0);
            cursor.close();
        }
        return ret;
    }

    // return cursor.get(0) and close cursor value is -1 (for status that is never negative value)
    public int closeCursorAndReturnM1(Cursor cursor) {
        // Uses -1 as the default so that a missing row can be told apart from a real state, which
        // is never negative.
        int ret = -1;
        if (cursor != null) {
            if (cursor.getCount() == 0) { // No data
                cursor.close();
                return -1;
            }
            cursor.moveToFirst();
            ret = cursor.getInt(0);
            cursor.close();
        }
        return ret;
    }

    // return cursor.get(0) for float value
    public float closeCursorAndReturnF(Cursor cursor) {
        // Same as closeCursorAndReturn, but reads the column as a float for summed progress
        // values.
        float ret = 0;
        if (cursor != null) {
            if (cursor.getCount() == 0) { // No data
                cursor.close();
                return 0;
            }
            cursor.moveToFirst();
            ret = cursor.getFloat(0);
            cursor.close();
        }
        return ret;
    }

    // complete 부분

    // 목표 달성 날짜의 min(start), max(end)
    public Cursor getCompleteDate(int goal_id, int repeat) {
        // Returns one row with two columns: index 0 is the earliest CompleteDate and index 1 the
        // latest, for one goal and repeat round. The caller must close the cursor.
        String sql = "SELECT MIN(CompleteDate), MAX(CompleteDate) FROM "
                + Definition.DATABASE_COMPLETE_TABLE
                + " WHERE GoalID=" + goal_id
                + " AND GoalRepeat=" + repeat;
        Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, null);
        return cursor;
    }

    public long createComplete(int goal_id, int repeat, float progress,
                               String memo, String date) {
        ContentValues args = new ContentValues();
        args.put("GoalID", goal_id);
        args.put("GoalRepeat", repeat);
        args.put("Progress", progress);
        args.put("Memo", memo);
        args.put("CompleteDate", date);
        // Returns the new CompleteID, or -1 if the insert fails.
        return mDbHelper.myDataBase.insert(
                Definition.DATABASE_COMPLETE_TABLE, null, args);
    }

    public boolean updateComplete(int completeId, int goal_id, int repeat,
                                  float progress, String memo, String date) {
        ContentValues args = new ContentValues();
        if (goal_id != -1)
            args.put("GoalID", goal_id);
        if (repeat != -1)
            args.put("GoalRepeat", repeat);

        // Progress has no sentinel and is written on every call, while goal_id and repeat use -1,
        // and memo and date use null, to mean unchanged.
        args.put("Progress", progress);
        if (memo != null)
            args.put("Memo", memo);
        if (date != null)
            args.put("CompleteDate", date);

        if (args.size() == 0)
            return false;
        return mDbHelper.myDataBase.update(
                Definition.DATABASE_COMPLETE_TABLE, args,
                "CompleteID=" + completeId, null) > 0;
    }

    // complete 전체 지우기 -> repeat 의 goal_id 값
    public boolean deleteAllComplete(int goal_id, int repeat) {
        // Removes every record of one repeat round of a goal. Returns true if at least one row was
        // deleted.
        return mDbHelper.myDataBase.delete(Definition.DATABASE_COMPLETE_TABLE,
                "GoalID=" + goal_id + " AND "
                        + "GoalRepeat=" + repeat, null) > 0;
    }

    // complete 한 번 지우기 -> complete 자체 id 값
    public boolean deleteComplete(int completeId) {
        // Removes a single record by its own id, leaving the goal's other records in place.
        return mDbHelper.myDataBase.delete(Definition.DATABASE_COMPLETE_TABLE,
                "CompleteID=" + completeId, null) > 0;
    }

    // goal 하나 모든 complete 뽑아주기
    public Cursor fetchAllComplete(int goal_id, int repeat) {
        // Column indexes follow this list, so 3 is Progress and 5 is CompleteDate; the oldest
        // record comes first.
        String columnString[] = {"CompleteID",
                "GoalID", "GoalRepeat",
                "Progress", "Memo",
                "CompleteDate",};
        // return cursor filled with results
        Cursor cursor = mDbHelper.myDataBase.query(
                Definition.DATABASE_COMPLETE_TABLE, columnString,
                "GoalID=" + goal_id + " AND " +
                        "GoalRepeat=" + repeat,
                null, null, null, "CompleteDate ASC");
        return cursor;
    }

    /**
     * month is matched as a prefix, because % is appended to it. It is passed as a bound argument,
     * so its text is never read as SQL. Category 0 covers all categories, and only records of
     * active goals are returned.
     */
    public Cursor fetchCompleteForMonth(int category, String month) {
        // 해당 월에 완료된 기록의 완료 날짜 리턴
        if (category == 0) {
            String sql = "SELECT " + Definition.DATABASE_COMPLETE_TABLE + "."
                    + "'CompleteDate'" + " FROM "
                    + Definition.DATABASE_COMPLETE_TABLE + " JOIN "
                    + Definition.DATABASE_GOAL_TABLE + " ON "
                    + Definition.DATABASE_GOAL_TABLE + "." + "'GoalID'" + " = "
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'GoalID'" + " WHERE "
                    + Definition.DATABASE_COMPLETE_TABLE + "."
                    + "'CompleteDate'" + " LIKE ?"
                    + " AND GoalState=1";
            Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, new String[]{month + "%"});
            return cursor;
        } else {
            String sql = "SELECT " + Definition.DATABASE_COMPLETE_TABLE + "."
                    + "'CompleteDate'" + " FROM "
                    + Definition.DATABASE_COMPLETE_TABLE + " JOIN "
                    + Definition.DATABASE_GOAL_TABLE + " ON "
                    + Definition.DATABASE_GOAL_TABLE + "." + "'GoalID'" + " = "
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'GoalID'" + " WHERE "
                    + Definition.DATABASE_COMPLETE_TABLE + "."
                    + "'CompleteDate'" + " LIKE ?"
                    + " AND CategoryID"
                    + "=" + category + " AND GoalState"
                    + "=1";
            Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, new String[]{month + "%"});
            return cursor;
        }
    }

    public Cursor fetchGoalCompleteForMonth(int goal_id, int repeat, String month) {
        // There is no join with the goal table, so the goal's state is not checked. Column 0 is
        // CompleteDate and column 1 is Progress.
        String sql = "SELECT CompleteDate,Progress"
                + " FROM " + Definition.DATABASE_COMPLETE_TABLE + " WHERE "
                + "CompleteDate LIKE ?"
                + " AND GoalID=" + goal_id
                + " AND GoalRepeat=" + repeat;
        Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, new String[]{month + "%"});
        return cursor;
    }

    /**
     * Column order is Title, Details, Progress, GoalUnit, CompleteDate, GoalType, indexed 0 to 5.
     * day is a prefix match like month in fetchCompleteForMonth. Category 0 means all categories,
     * and only active goals are included.
     */
    public Cursor fetchCompleteForDay(int category, String day) {
        if (category == 0) {
            String sql = "SELECT "
                    + Definition.DATABASE_GOAL_TABLE + "." + "'Title',"
                    + Definition.DATABASE_GOAL_TABLE + "." + "'Details',"
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'Progress',"
                    + Definition.DATABASE_GOAL_TABLE + "." + "'GoalUnit',"
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'CompleteDate',"
                    + Definition.DATABASE_GOAL_TABLE + "."
                    + "'GoalType'"
                    + " FROM "
                    + Definition.DATABASE_COMPLETE_TABLE
                    + " JOIN "
                    + Definition.DATABASE_GOAL_TABLE
                    + " ON "
                    + Definition.DATABASE_GOAL_TABLE + "." + "'GoalID'" + " = "
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'GoalID'"
                    + " WHERE " + Definition.DATABASE_COMPLETE_TABLE + "."
                    + "'CompleteDate'" + " LIKE ?" + " AND "
                    + "GoalState=1";

            Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, new String[]{day + "%"});
            return cursor;
        } else {
            String sql = "SELECT "
                    + Definition.DATABASE_GOAL_TABLE + "." + "'Title',"
                    + Definition.DATABASE_GOAL_TABLE + "." + "'Details',"
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'Progress',"
                    + Definition.DATABASE_GOAL_TABLE + "." + "'GoalUnit',"
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'CompleteDate',"
                    + Definition.DATABASE_GOAL_TABLE + "." + "'GoalType'"
                    + " FROM " + Definition.DATABASE_COMPLETE_TABLE
                    + " JOIN " + Definition.DATABASE_GOAL_TABLE
                    + " ON " + Definition.DATABASE_GOAL_TABLE + "." + "'GoalID'" + " = "
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'GoalID'" + " WHERE "
                    + Definition.DATABASE_COMPLETE_TABLE + "." + "'CompleteDate'"
                    + " LIKE ?" + " AND "
                    + "CategoryID=" + category + " AND GoalState=1";

            Cursor cursor = mDbHelper.myDataBase.rawQuery(sql, new String[]{day + "%"});
            return cursor;
        }
    }

    /**
     * Opens the database with its own openDatabase call and keeps the handle in myDataBase, which
     * DBManager reads directly. The tables come from the copied asset file, not from onCreate.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public SQLiteDatabase myDataBase;

        private final Context myContext;

        /**
         * Constructor
         * <p/>
         * Takes and keeps a reference of the passed context in order to access
         * to the application assets and resources.
         *
         * @param context
         */
        public DatabaseHelper(Context context) {
            super(context, Definition.DB_NAME, null, Definition.DB_VERSION);
            this.myContext = context;
        }

        /**
         * Creates a empty database on the system and rewrites it with your own
         * database.
         */
        public void createDataBase() {
            // Checks only that the file exists. A failed copy deletes the file, so it is copied
            // again on the next start.
            boolean dbExist = checkDataBase();

            if (dbExist) {
                // do nothing - database already exist
            } else {
                // By calling this method and empty database will be created
                // into the default system path
                // of your application so we are gonna be able to overwrite
                // that database with our database.
                this.getReadableDatabase();
                this.close();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Turning the IOException into an Error means an ordinary catch of Exception
                    // around open() will not catch it.
                    throw new Error("Error copying database");
                }
            }

        }

        /**
         * Check if the database already exist to avoid re-copying the file each
         * time you open the application.
         *
         * @return true if it exists, false if it doesn't
         */
        private boolean checkDataBase() {
            boolean dbExist = false;
            try {
                // Only the file's presence is checked, so an existing file is used as-is and never
                // re-copied or validated.
                if (myContext.getDatabasePath(Definition.DB_NAME).exists()) {
                    dbExist = true;
                }
            } catch (SQLiteException e) {
                // database does't exist yet.
            }
            return dbExist;
        }

        /**
         * Copies your database from your local assets-folder to the just
         * created empty database in the system folder, from where it can be
         * accessed and handled. This is done by transferring byte stream.
         * */
        private void copyDataBase() throws IOException {
            try {
                // Open your local db as the input stream
                InputStream myInput = myContext.getAssets().open("database/"
                        + Definition.DB_NAME);

                // Path to the just created empty db
                String outFileName = myContext.getDatabasePath(Definition.DB_NAME).toString();

                // Open the empty db as the output stream
                OutputStream myOutput = new FileOutputStream(outFileName);

                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (IOException e) {
                // A failed copy leaves no file behind, so the next start copies again.
                myContext.deleteDatabase(Definition.DB_NAME);
                // Rethrown so that createDataBase reports the failure after the partial file has
                // been removed.
                throw e;
            }
        }

        /**
         * Left empty, because the schema arrives with the copied asset. When getReadableDatabase
         * creates the empty file first, it gets no tables before being overwritten.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public boolean openDataBase() throws SQLException {
            // Open the database
            String myPath = myContext.getDatabasePath(Definition.DB_NAME).toString();
            if (myDataBase == null) {
                // OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must already
                // exist; createDataBase makes sure it does. An existing handle is reused, and
                // isOpen reports false once close() has run.
                myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            return myDataBase.isOpen();
        }

        @Override
        public synchronized void close() {
            // myDataBase was opened outside the helper, so it is closed here explicitly before the
            // helper closes its own handle.
            if (myDataBase != null)
                myDataBase.close();

            super.close();
        }
    }
}
