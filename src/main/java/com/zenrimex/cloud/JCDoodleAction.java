/*
 * Holds one doodle operation (its user, type, page, brush, a path of points and sticker geometry)
 * as a read-only value built through the nested Builder. Callers create a Builder with the action
 * type, chain setters that each return the same Builder, and call build(), whose private
 * constructor copies every field across. The getters then expose those values. Path points are
 * kept as three-string lists in the order index, X percent, Y percent, whether they were added
 * from numbers or from already-formatted strings.
 */
package com.zenrimex.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦操作
 */
public class JCDoodleAction {

    private String userId;      //用户Id
    private int actionType;     //操作类型
    private int pageId;         //页面Id
    private int paintColor;     //画笔颜色
    private float paintStrokeWidth; //画笔宽度
    /**
     * Each inner list is [index, Xpercent, Ypercent] as strings; JCDoodleImpl reads elements 1 and
     * 2 as X and Y and element 0 as the index.
     */
    private List<List<String>> intervalPointList;   //路径点:[index, Xpercent, Ypercent]
    private String stickerUnicode;   //贴图id
    private String stickerName;   //贴图name
    private float stickerX;           //x坐标
    private float stickerY;           //y坐标
    private float stickerWidth;      //贴图宽
    private float stickerHeight;     //贴图高
    private int stickerRotate;    //旋转角度
    private String userDefine;      //自定义消息

    /**
     * Copies field by field; the point list is the builder's own list rather than a copy, so
     * points added to the builder after build() also appear in actions already built from it.
     */
    private JCDoodleAction(Builder builder) {
        actionType = builder.actionType;
        userId = builder.userId;
        pageId = builder.pageId;
        paintColor = builder.paintColor;
        paintStrokeWidth = builder.paintStrokeWidth;
        intervalPointList = builder.intervalPointList;
        stickerUnicode = builder.stickerUnicode;
        stickerName = builder.stickerName;
        stickerX = builder.stickerX;
        stickerY = builder.stickerY;
        stickerWidth = builder.stickerWidth;
        stickerHeight = builder.stickerHeight;
        stickerRotate = builder.stickerRotate;
        userDefine = builder.userDefine;
    }

    public String getUserId() {
        return userId;
    }

    public int getActionType() {
        return actionType;
    }

    public int getPageId() {
        return pageId;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public float getPaintStrokeWidth() {
        return paintStrokeWidth;
    }

    public List<List<String>> getIntervalPointList() {
        return intervalPointList;
    }

    public String getStickerUnicode() {
        return stickerUnicode;
    }

    public String getStickerName() {
        return stickerName;
    }

    public float getStickerX() {
        return stickerX;
    }

    public float getStickerY() {
        return stickerY;
    }

    public float getStickerWidth() {
        return stickerWidth;
    }

    public float getStickerHeight() {
        return stickerHeight;
    }

    public int getStickerRotate() {
        return stickerRotate;
    }

    public String getUserDefine() {
        return userDefine;
    }

    /**
     * Collects the values for one action; pageId, paintColor and paintStrokeWidth default to 0,
     * and sticker fields stay 0 or null unless set. When serialized, a zero color and a width not
     * above 0 are left out of the brush, so these defaults round-trip unchanged.
     */
    public static final class Builder {
        //userId,pageId,actionType
        private String userId;
        private int pageId = 0;
        private int actionType;
        //paint
        private int paintColor = 0;
        private float paintStrokeWidth = 0.0F;
        //path
        private List<List<String>> intervalPointList;    //路径点:[[index, Xpercent, Ypercent]]
        //sticker
        private String stickerUnicode;    //贴图id
        private String stickerName;    //贴图name
        private float stickerX;
        private float stickerY;
        private float stickerWidth;      //贴图宽
        private float stickerHeight;     //贴图高
        private int stickerRotate;    //旋转角度
        //自定义
        private String userDefine;

        /**
         * actionType is the only required value; the point list starts empty so addActionPoint can
         * append straight away.
         */
        public Builder(int actionType) {
            this.actionType = actionType;
            this.intervalPointList = new ArrayList<>();
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder pageId(int pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder paintColor(int paintColor) {
            this.paintColor = paintColor;
            return this;
        }

        public Builder paintStrokeWidth(float paintStrokeWidth) {
            this.paintStrokeWidth = paintStrokeWidth;
            return this;
        }

        /**
         * Formats each number with String.valueOf, so index 3 with 0.25f and 0.5f becomes the
         * entry ["3", "0.25", "0.5"]; points keep their insertion order.
         */
        public Builder addActionPoint(int index, float percentX, float percentY) {
            List<String> strings = new ArrayList<>();
            strings.add(String.valueOf(index));
            strings.add(String.valueOf(percentX));
            strings.add(String.valueOf(percentY));
            intervalPointList.add(strings);
            return this;
        }

        /**
         * Package-private overload that stores the strings exactly as given, used when rebuilding
         * an action from parsed path data; nothing checks that they are numeric, and serialization
         * later reads them back with Float.valueOf and Integer.valueOf.
         */
        Builder addActionPoint(String index, String percentX, String percentY) {
            List<String> strings = new ArrayList<>();
            strings.add(index);
            strings.add(percentX);
            strings.add(percentY);
            intervalPointList.add(strings);
            return this;
        }

        public Builder stickerUnicode(String stickerUnicode) {
            this.stickerUnicode = stickerUnicode;
            return this;
        }

        public Builder stickerName(String stickerName) {
            this.stickerName = stickerName;
            return this;
        }

        public Builder stickerX(float stickerX) {
            this.stickerX = stickerX;
            return this;
        }

        public Builder stickerY(float stickerY) {
            this.stickerY = stickerY;
            return this;
        }

        public Builder stickerWidth(float stickerWidth) {
            this.stickerWidth = stickerWidth;
            return this;
        }

        public Builder stickerHeight(float stickerHeight) {
            this.stickerHeight = stickerHeight;
            return this;
        }

        public Builder stickerRotate(int stickerRotate) {
            this.stickerRotate = stickerRotate;
            return this;
        }

        public Builder userDefine(String userDefine) {
            this.userDefine = userDefine;
            return this;
        }

        /**
         * Each call makes a new action, but every action from one builder shares that builder's
         * point list.
         */
        public JCDoodleAction build() {
            return new JCDoodleAction(this);
        }
    }

}
