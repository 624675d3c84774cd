/*
 * Draws a daily step-progress ring: 60 short tick arcs around a circle, each colored as done or
 * not done by the completed fraction of the goal, with the step count and goal text centered
 * inside. updateView loads a StepsData snapshot (today's count, goal, per-day steps and dates),
 * and showNextOrPre then moves mCurrentIndex through the per-day steps to show another day. Both
 * methods store the fraction in mCompleteValue and call invalidate, and onDraw reads it tick by
 * tick through setCiclePaintColor. mCurrentIndex starts at today's weekday.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.StepsData;

import java.util.Calendar;

public class StepsCircleView extends View {
    private TextPaint mTextPaint;
    private Paint mCiclePaint;
    private String mRealValue = "0";
    private String mGoalValue = "目标0步";
    private int mRealTextColor = Color.BLACK;
    private int mGoalTextColor = Color.GRAY;
    private float mCompleteValue = 0.5f;

    /**
     * Both ring colors can be overridden by the first two attributes of the StepsCircleView
     * styleable, read by position in the constructor.
     */
    private int mCompleteColor = 0xff1abf9f;

    private int mNotCompleteColor = 0xffD8D8D8;

    private String[] mBottomStr;

    private int[] mStepsValues;

    /**
     * Day index into mRealSteps, 0 for Monday up to 6 for Sunday.
     */
    private int mCurrentIndex = 1;
    private int[] mRealSteps = new int[0];
    private int mGoal = 5000;
    /**
     * Number of date entries longer than one character; it caps how far showNextOrPre can move.
     */
    private int mVisibleCount = 0;
    private final Context mContext;

    public StepsCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepsCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StepsCircleView);
        mCompleteColor = typedArray.getColor(0, mCompleteColor);
        mNotCompleteColor = typedArray.getColor(1, mNotCompleteColor);
        init(context);
        typedArray.recycle();
    }

    private void init(Context context) {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(2);
        mTextPaint.setColor(Color.BLACK);

        mCiclePaint = new Paint();
        mCiclePaint.setAntiAlias(true);
        mCiclePaint.setStyle(Paint.Style.STROKE);
        mCiclePaint.setColor(Color.BLUE);
        mGoalValue = context.getString(R.string.goal_value, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        // Index 0 is Monday, 6 is Sunday
        if (i != Calendar.SUNDAY) {
            // Calendar numbers Sunday as 1 and Monday as 2, so Monday maps to 0 and Saturday (7)
            // maps to 5; Sunday is handled below.
            mCurrentIndex = i - 2;
        } else {
            mCurrentIndex = 6;
        }
    }

    public void updateView(StepsData stepsData) {
        if (stepsData == null) {
            return;
        }
        mGoal = 5000;
        mRealSteps = stepsData.getRealSteps();
        int mNowValue = stepsData.getmNowValue();
        mRealValue = mNowValue + "";
        mGoal = stepsData.getGoalValue();
        mVisibleCount = 0;
        // With no dates this returns before the goal text, fraction and invalidate are updated,
        // and mVisibleCount stays 0, so showNextOrPre will do nothing.
        if (stepsData.getDate() == null || stepsData.getDate().length < 1) {
            return;
        }
        for (String item : stepsData.getDate()) {
            if (item != null && item.length() > 1) {
                mVisibleCount++;
            }
        }
        mGoalValue = mContext.getString(R.string.goal_value, mGoal);
        // The goal-0 check avoids an infinite or NaN fraction; for example 3000 of 5000 gives 0.6,
        // and 7000 of 5000 is clamped to 1.
        mCompleteValue = mGoal == 0 ? 0 : (1f * mNowValue / mGoal);
        if (mCompleteValue > 1) {
            mCompleteValue = 1f;
        }
        invalidate();
    }

    public void showNextOrPre(boolean next) {
        if (mVisibleCount < 1) {
            return;
        }
        // The index is clamped to 0..6 and then below mVisibleCount: with 3 visible days, stepping
        // forward from index 2 yields 3 and is pulled back to 2. mRealSteps must hold at least
        // mVisibleCount entries.
        mCurrentIndex = next ? mCurrentIndex + 1 : mCurrentIndex - 1;
        if (mCurrentIndex > 6) {
            mCurrentIndex = 6;
        }
        if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        }
        if (mCurrentIndex >= mVisibleCount) {
            mCurrentIndex = mVisibleCount - 1;
        }
        int steps = mRealSteps[mCurrentIndex];
        // A day stored as -1 keeps the index moved but leaves the previous day's text and ring
        // shown.
        if (-1 == steps) return;
        mRealValue = steps + "";
        mCompleteValue = mGoal == 0 ? 0 : (1f * steps / mGoal);
        if (mCompleteValue > 1) {
            mCompleteValue = 1f;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // If only one side is exact, the view becomes a square of that size.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(heightSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is 3/8 of the height, and the stroke is a quarter of it: a height of 400
        // gives radius 150 and stroke 37.5, so the ring's outer edge sits at 168.75, inside the
        // half height of 200.
        final float radius = getHeight() * 3 / 8;
        mCiclePaint.setStrokeWidth(radius / 4);
        RectF oval = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2
                + radius);
        // Draw a 1-degree tick every 6 degrees around the circle
        for (int index = 0; index < 360; index++) {
            // Android arc angles run clockwise from the 3 o'clock direction, giving 60 ticks at 0,
            // 6, ..., 354 degrees. The single paint is recolored before each tick.
            if (index % 6 == 0) {
                canvas.drawArc(oval, index, 1, false, setCiclePaintColor(index));
            }
        }

        mTextPaint.setTextSize(dip2px(getContext(), 24));
        mTextPaint.setColor(mRealTextColor);
        // The count's baseline sits on the vertical center. The goal text goes one font height
        // plus 5 pixels lower.
        canvas.drawText(mRealValue, getWidth() / 2 - mTextPaint.measureText(mRealValue) / 2, getHeight() / 2, mTextPaint);
        mTextPaint.setTextSize(dip2px(getContext(), 12));
        mTextPaint.setColor(mGoalTextColor);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        canvas.drawText(mGoalValue, getWidth() / 2 - mTextPaint.measureText(mGoalValue) / 2, getHeight() / 2 + fontHeight + 5, mTextPaint);
    }

    // Progress starts at the top of the circle (270 degrees) and runs clockwise
    private Paint setCiclePaintColor(int index) {
        // For a fraction up to 0.25, only ticks after 270 are filled: with 0.2 the ticks from 276
        // to 342 are filled. Above 0.25, all ticks from 270 on are filled, and the rest wraps from
        // 0: with 0.6 the ticks from 0 to 126 are filled.
        if (0 <= mCompleteValue && mCompleteValue <= 0.25) {
            if (270 < index && index <= 270 + mCompleteValue * 360) {
                mCiclePaint.setColor(mCompleteColor);
            } else {
                mCiclePaint.setColor(mNotCompleteColor);
            }
        } else if (270 <= index && index <= 360) {
            mCiclePaint.setColor(mCompleteColor);
        } else if (index >= 0 && index <= (mCompleteValue - 0.25) * 360) {
            mCiclePaint.setColor(mCompleteColor);
        } else {
            mCiclePaint.setColor(mNotCompleteColor);
        }
        return mCiclePaint;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so at density 2, 24dp gives
        // 48.
        return (int) (dpValue * scale + 0.5f);
    }
}
