package com.pelrivik.lifeplan.manager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The month grid of the calendar screen and of weekday goals: Sunday first, 42 cells, cells
 * from prevMonthTailOffset to prevMonthTailOffset + currentMonthMaxDate are this month's days.
 */
public class BaseCalendarTest {

    private static BaseCalendar monthOf(int year, int month) {
        BaseCalendar baseCalendar = new BaseCalendar();
        baseCalendar.calendar.set(year, month - 2, 1);
        baseCalendar.changeToNextMonth();
        return baseCalendar;
    }

    private static List<Integer> days(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i);
        return list;
    }

    private static void assertGrid(BaseCalendar grid, int offset, int max, List<Integer> tail, int head) {
        assertEquals(offset, grid.prevMonthTailOffset);
        assertEquals(max, grid.currentMonthMaxDate);
        List<Integer> expected = new ArrayList<>(tail);
        expected.addAll(days(1, max));
        expected.addAll(days(1, head));
        assertEquals(expected, grid.data);
        assertEquals(42, grid.data.size());
    }

    @Test
    public void gridHoldsPreviousTailMonthAndNextHead() {
        // 1 Feb 2024 is a Thursday: Sun..Wed are 28..31 January; leap February; 9 days of March.
        assertGrid(monthOf(2024, 2), 4, 29, days(28, 31), 9);
        // 1 Sep 2024 is a Sunday: no tail, the first cell is the 1st.
        assertGrid(monthOf(2024, 9), 0, 30, days(1, 0), 12);
        // 1 Mar 2025 is a Saturday: six cells of February 2025 (28 days), 31 days, 5 of April.
        assertGrid(monthOf(2025, 3), 6, 31, days(23, 28), 5);
    }

    @Test
    public void prevNextAndCurrentMonthMoveTheGrid() {
        BaseCalendar grid = monthOf(2024, 12);
        assertEquals(Arrays.asList(1, 2), grid.data.subList(0, 2)); // 1 Dec 2024 is a Sunday
        grid.changeToNextMonth();
        assertEquals(2025, grid.calendar.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, grid.calendar.get(Calendar.MONTH));
        assertGrid(grid, 3, 31, days(29, 31), 8);
        grid.changeToPrevMonth();
        grid.changeToPrevMonth();
        assertEquals(Calendar.NOVEMBER, grid.calendar.get(Calendar.MONTH));
        assertGrid(grid, 5, 30, days(27, 31), 7);

        grid.currentMonth();
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), grid.calendar.get(Calendar.YEAR));
        assertEquals(now.get(Calendar.MONTH), grid.calendar.get(Calendar.MONTH));
        assertEquals(1, grid.data.get(grid.prevMonthTailOffset).intValue());
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), grid.currentMonthMaxDate);
    }
}
