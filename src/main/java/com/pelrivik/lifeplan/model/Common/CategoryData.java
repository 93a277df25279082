package com.pelrivik.lifeplan.model.Common;

/**
 * Plain holder for a category; category_order gives its sort position.
 */
public class CategoryData {
    public int category_id;         // 카테고리 ID
    public String category_name;    // 추가된 카테고리명
    public int category_color; // 카테고리 색상
    public int category_order;    // 카테고리 순서
}
