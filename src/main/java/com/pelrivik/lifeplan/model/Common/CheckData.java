package com.pelrivik.lifeplan.model.Common;

/**
 * Note the inverted state: 0 means checked and 1 means unchecked.
 */
public class CheckData {
    public int check_num; //1 : 플레이체크, 2:완료체크

    public int check_state; // 1: 체크되지 않음 , 0: 체크됨
}
