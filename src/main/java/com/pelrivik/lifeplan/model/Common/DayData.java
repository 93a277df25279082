/*
 * Plain holder for one day's id, day string, state and count.
 */
package com.pelrivik.lifeplan.model.Common;

public class DayData {
    public int day_id;

    public String day;
    public int state;
    public int num_of_data;
}
