package com.pelrivik.lifeplan.model.Common;

/**
 * Plain holder for one background choice; fields are set directly.
 */
public class BackgroundData {
    public int bg_id;           // 배경 ID
    public String bg_name;      // 배경 이름
}
