package com.pelrivik.lifeplan.model.Common;

/**
 * One progress record; state 0 marks completion, 1 the creation day.
 */
public class DoneData {
    public int done_id;            // 발급 ID
    public int state;   // 날짜 구분값 (0 완료 1 생성일)
    public String start_date;         // 날짜 (생성 날짜/ 연 월 일 시 분 초)
    public String end_date;         // 날짜 (끝 날짜/ 연 월 일 시 분 초)
    public String goal_unit;         // 단위
    public float progress;         // 목표달성률 (100)
}
