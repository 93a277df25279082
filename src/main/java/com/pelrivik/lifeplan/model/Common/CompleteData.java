package com.pelrivik.lifeplan.model.Common;

/**
 * Snapshot of one completion of a goal; goal_id, goal_type and goal_repeat use the same codes as
 * GoalData.
 */
public class CompleteData {
    public int complete_id;       	// 발급 ID(자동증가)
    public int goal_id;             // 목표 시퀀스
    public int goal_type;           // 목표 타입 ( 1:단발형 2:가산형 3:감산형)
    public int goal_repeat;         // 반복형 (상시:0, 이틀에 한번:1)
    public String title;            // 목표명
    public String description;         // 설명
    public float progress;         // 목표달성률 (100)
    public String goal_unit;         // 단위
    public String complete_date;         // 이전 완료날짜 ( 생성날짜/연/월/일/시/분/초)
    public String memo;  // 이전 완료 메모

}
