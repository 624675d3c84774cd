/*
 * Immutable home-menu entry: a string resource id for the label, an image resource id for the
 * icon, and a feature type code.
 */
package com.dorrinex.android.kidswatch.model;

/**
 * 首页菜单项：名称（字符串资源）、图标（图片资源）和功能类型
 */
public class TypeModel {

    private int name;
    private int bitmap;
    private int type;

    public TypeModel(int name, int bitmap, int type) {
        this.name = name;
        this.bitmap = bitmap;
        this.type = type;
    }

    public int getName() {
        return name;
    }

    public int getBitmap() {
        return bitmap;
    }

    public int getType() {
        return type;
    }
}
