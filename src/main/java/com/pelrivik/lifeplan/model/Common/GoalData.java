package com.pelrivik.lifeplan.model.Common;

/**
 * Unset int fields stay 0, which here means alarm off, repeat always, state in progress, not
 * completed, and indecr decreasing.
 */
public class GoalData {
    public int goal_id;             // 발급 ID(자동증가)
    public int category_id;         // 카테고리 ID
    public String title;            // 목표명
    public int goal_type;           // 목표 타입 ( 1:단발형 2:가산형 3:감산형)
    public float goal_num;          // 가산(목표달성률 ++), 감산(목표달성률 --)의 수치
    public int alarm_flag;          // 알람 off/on (0/1)
    public int goal_repeat;         // 반복형 (상시:0, 이틀에 한번:1)
    public String weekday;          // 반복 요일 (일~월, 일요일:1 ~ 토요일: 7)
    public String alarm_time;       // 알람시간 (설정시간 "00:00" 형식으로 저장)
    public float start_num;         // 시작하는 목표달성률 (ex. 0%이면 0, 30%면 30)
    public String goal_unit;        // 진행률의 단위
    public String start_date;       // 시작 날짜 (yyyy-MM-dd)
    public int goal_state;          // 목표 상태 ( 0:생성(진행중) 1:삭제,2:완료)
    public String create_date;      // 시작 날짜 ( 생성날짜/연/월/일/시/분/초 )
    public String end_date;      // 끝 날짜 ( 설정했을경우 )
    public String delete_date; //완료 또는 삭제된 날짜( 끝내기 누른날짜, 완료한 날짜) ( 생성날짜/연/월/일/시/분/초 )
    public int goal_complete; // 완료된 목표 ( 0 :defaults , 1: 완료끝냄)
    public int goal_order;                // 정렬
    public String description;     // 보조글(설명글)
    public int indecr;      //진행바 체크 방향 ( 0 : 감소(기본값) 1 : 증가)
}
