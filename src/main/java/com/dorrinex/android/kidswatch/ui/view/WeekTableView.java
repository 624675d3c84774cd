/*
 * Draws a line chart of daily step counts: bottom labels from mBottomStr, a y axis with evenly
 * spaced value labels, and a polyline with dots for mStepsValues. Data arrives through updateView,
 * setValues or setBottomStr, and updateView also raises mGoalValue above the largest count so the
 * top of the axis covers it. onLayout turns the view size into the column spacing mBottomGap and
 * the row spacing mLeftGap. onDraw maps each value to pixels from those gaps and getPerValue, so
 * positions are only meaningful after a layout pass. Chart settings come from StepsView styled
 * attributes read in init.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.StepsData;

import java.util.ArrayList;

public class WeekTableView extends View {
    private static int BOTTOM_COUNT = 7;
    private static int MAX_GOAL_VALUE = 20000;// 单位目标值
    public String XLabel[] = { "1", " 2", " 3", " 4", " 5", "6", "7" };
    public String YLabel[] = { "3000", " 6000", " 9000", " 12000", " 15000", "18000" };
    public ArrayList<Integer> mData = new ArrayList<>();
    private Paint mBorderPaint;
    private float mBottomGap;
    private float mLeftGap;
    private int mGoalValue = MAX_GOAL_VALUE;
    private int mDividerCount = 4;
    private String title = "";
    private String[] mBottomStr = { "1", "2", " 3", " 4", " 5", "6", "7" };
    private int[] mStepsValues = { 0, 0, 0, 0, 0, 0, 0 };
    private Paint mPathPaint;
    private Path mPath;
    private TextPaint mTextPaint;
    private Paint circlePaint;

    public WeekTableView(StepsData.UpdateListener updateListener) {
        // The listener must itself be a Context, or the cast throws ClassCastException.
        super((Context) updateListener);

        init(getContext(), null);
    }

    public WeekTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public WeekTableView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        init(context, attrs);
    }

    public void updateView(StepsData stepsData) {
        // Labels and steps are replaced only when the first date is non-empty, but the goal is
        // always taken from stepsData.
        if(!TextUtils.isEmpty(stepsData.getDate()[0])){
            this.mBottomStr = stepsData.getDate();
            this.mStepsValues = stepsData.getRealSteps();
        }
        
        this.mGoalValue = stepsData.getDayGoalValue();
        
        getMaxGoalValue();
        
        invalidate();
    }

    private void getMaxGoalValue() {
        for (int i = 0; i < mStepsValues.length; i++) {
            if(mStepsValues[i] > mGoalValue) {
                // Rounds the count down to thousands and adds 1000: with a goal of 8000 and a
                // count of 12345, the goal becomes 13000. Later days are compared with the raised
                // goal.
                mGoalValue = (mStepsValues[i] / 1000) * 1000 + 1000;
            }
        }
    }

    public int getPerValue() {
        // Integer division gives the step value of one grid row: 20000 / 4 = 5000, while 13000 / 4
        // = 3250 drops any remainder.
        return mGoalValue / mDividerCount;
    }

    public void setValues(int[] values) {
        this.mStepsValues = values;
        invalidate();
    }

    /**
     * 设置每天步数值的名称，如temp，a，b，c...
     *
     * @param text
     *            {@link String} 数组对象，条目数等于步数值得条目数。
     */
    public void setBottomStr(String[] text) {
        this.mBottomStr = text;
        // Only the labels change, and the gaps depend on view size, so requestLayout is used here
        // where setValues uses invalidate.
        requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {
        // Load attributes.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StepsView);

        // Attributes are read by index within R.styleable.StepsView: 2 is the goal, 0 the row
        // count, 5 the title, 1 the line colour and 4 the text colour. The title may be null,
        // which onDraw checks.
        mGoalValue = attributes.getInt(2, MAX_GOAL_VALUE);
        mDividerCount = attributes.getInt(0, 4);
        title = attributes.getString(5);

        int lineColor = attributes.getColor(1,
                context.getResources().getColor(R.color.primarg_bg));

        int textColor = attributes.getColor(4, Color.GRAY);

        mBorderPaint = new Paint();
        circlePaint = new Paint();
        mPathPaint = new Paint();

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(lineColor);
        mBorderPaint.setStrokeWidth(3);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mPathPaint.setAntiAlias(true);
        mPathPaint.setColor(lineColor);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(3);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(textColor);
        mTextPaint.setStrokeWidth(2);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(dip2px(getContext(), 12));
        mPath = new Path();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(lineColor);
        circlePaint.setAntiAlias(true); // 防止边缘的锯齿

        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // When only one dimension is exact, the view is made square on that dimension.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // if both the width and height are exactly specified, go with that
            setMeasuredDimension(widthSize, heightSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // if we got an exact width to fill, do so, making the height
            // the same as the width
            setMeasuredDimension(widthSize, widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // if we got an exact height to fill, do so,
            // making the width the same as the height
            setMeasuredDimension(heightSize, heightSize);
        } else {
            // only want to go this route if neither are exactly specified
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Eight equal columns: the y axis sits at the first column and the seven days at columns 1
        // to 7. A width of 800 gives 100; the int division runs before the value is stored as a
        // float.
        mBottomGap = getWidth() / (BOTTOM_COUNT + 1);
        // The height is split into mDividerCount + 2 rows, leaving half a row at the top for the
        // title and a row at the bottom for labels: 600 / (4 + 2) = 100.
        this.mLeftGap = getHeight() / (mDividerCount + 2);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (mBottomStr != null && mBottomStr.length != 0) {
            mPath.reset();
            canvas.drawLine(mBottomGap, getHeight() - mLeftGap, mBottomGap, mLeftGap / 2, mBorderPaint); // Y轴
            float mTextHeight = mTextPaint.getFontMetrics().descent - mTextPaint.getFontMetrics().ascent;
            // 绘制底部步数表示
            for (int i = 1; i <= mBottomStr.length; i++) {
                Log.d("mBottomStr", "---->" + mBottomStr[i - 1].toString());
                canvas.drawText(mBottomStr[i - 1], i * mBottomGap
                        - mTextPaint.measureText(mBottomStr[i - 1]) / 2, getHeight() - mLeftGap / 2 + mTextHeight / 2,
                        mTextPaint);
            }
            // 绘制title
            if (title != null && title.length() > 0) {
                canvas.drawText(title, mBottomGap, mLeftGap / 2, mTextPaint);
            }
            // 绘制左边部值
            for (int i = 1; i <= mDividerCount + 1; i++) {
                if (i != 1) { // 第一位没有值
                    // Row i's label is perValue × (i − 1), drawn at y = mLeftGap × (mDividerCount
                    // + 2 − i). With goal 20000, 4 rows and mLeftGap 100, label 5000 sits at y 400
                    // and 20000 at y 100.
                    canvas.drawText(getPerValue() * (i - 1) + "",
                            mBottomGap / 2 - mTextPaint.measureText(getPerValue() * (i - 1) + "") / 2,
                            mLeftGap * (mDividerCount + 2 - i) + mTextHeight / 2, mTextPaint);
                }
                // 横线 --底边横线
                if (i == 1) {
                    canvas.drawLine(mBottomGap, getHeight() - mLeftGap * (i), getWidth() - mBottomGap, getHeight()
                            - (mLeftGap) * (i), mBorderPaint);
                }

            }
            // 绘制步数，走路中断为 -1，显示空格
            for (int i = 0; i < mStepsValues.length; i++) {
                // A value of -1 marks a break: the path lifts with moveTo at the first day or
                // after a break, and joins with lineTo otherwise.
                if (mStepsValues[i] != -1 && (i == 0 || mStepsValues[i - 1] == -1)) {
                    // y = (mDividerCount + 1) × mLeftGap − steps × mLeftGap / perValue, so 0 steps
                    // lands on the baseline and the goal lands one row from the top. For example,
                    // 10000 steps with perValue 5000 and mLeftGap 100 gives 500 − 200 = 300.
                    mPath.moveTo(mBottomGap * (i + 1),
                            (mDividerCount + 1) * mLeftGap - mStepsValues[i] * mLeftGap / getPerValue());// 起点
                } else if (mStepsValues[i] != -1) {
                    mPath.lineTo(mBottomGap * (i + 1),
                            (mDividerCount + 1) * mLeftGap - mStepsValues[i] * mLeftGap / getPerValue());// 不是起点，且走路未中断的情况下

                }
                // Every value other than -1 also gets a filled dot of radius 6 px, so a lone day
                // between two breaks still appears.
                if(mStepsValues[i] > -1) {
                    canvas.drawCircle(mBottomGap * (i + 1),
                            (mDividerCount + 1) * mLeftGap - mStepsValues[i] * mLeftGap / getPerValue(), 6, circlePaint);
                }   // 实心圆点
            }
            canvas.drawPath(mPath, mPathPaint); // 画折线
        }
    }

    public static int dip2px(Context paramContext, float paramFloat)
    {
        // paramContext.getResources().getDisplayMetrics()：获取设备的相关属性
        return (int)(paramFloat * paramContext.getResources().getDisplayMetrics().density + 0.5F);
    }

}
