/*
 * Draws a one-day temperature chart with two-hour time labels, an axis line, a dashed reference
 * line, today's readings as an orange line and earlier readings as a blue line. Callers pass both
 * reading lists and the reference value to setTime. setTime replaces the copies in mData and
 * mBeforeData and schedules onDraw. Each reading's hour of day sets its position along the label
 * row. Its value sets its height against duValue over the fixed view height.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.TempLineModel;
import com.dorrinex.android.kidswatch.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemperatureView extends View {

    /**
     * Thirteen labels, one every two hours; onMeasure and onDraw size the chart from this array's
     * length, so each extra label widens the view by XScale.
     */
    public String[] XLabel = {"00:00", " 02:00", " 04:00", " 06:00", " 08:00",
            "10:00","12:00","14:00","16:00","18:00","20:00","22:00","24:00"};
    public ArrayList<TempLineModel.DataBean.TbDeviceTemperatureListNowBean> mData = new ArrayList<TempLineModel.DataBean.TbDeviceTemperatureListNowBean>();
    public ArrayList<TempLineModel.DataBean.TbDeviceTemperatureListBeforeBean> mBeforeData = new ArrayList<TempLineModel.DataBean.TbDeviceTemperatureListBeforeBean>();
    /**
     * Left margin in pixels: label i is drawn starting at XPoint + XScale * i.
     */
    public int XPoint = 50; // 原点的X坐标
    /**
     * Distance in pixels from the bottom edge up to the label baseline; the axis line sits 50 px
     * above that baseline.
     */
    public int YPoint = 40; // 原点的Y坐标
    /**
     * Pixels per two-hour step; a reading at hour h lands h / 2 steps to the right.
     */
    public int XScale =100; // X的刻度长度
    public int YScale =330; // Y的刻度长度
    public float dottedLine = 37;
    private int screenWidth ;
    private int screenHeight ;

    /**
     * Set to 120 dp in init and used both as the measured height and as the full vertical range of
     * the value mapping.
     */
    public int height; //画布高度；

    /**
     * Temperature that maps to the top edge; a value v is drawn at y = (duValue - v) / duValue *
     * height, so 0 lands on the bottom edge and values above 50 go off the top.
     */
    public float duValue = 50;

    private int radius = 9;

    private Paint XPaint;
    private Paint XLinePaint;

    private Paint linePaint;
    private Paint lineBeforePaint;
    private Paint pointPaint;
    private Paint dottedPaint;
    private Context context;



    public TemperatureView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TemperatureView(Context context, AttributeSet attr){
        super(context, attr);

        this.context = context;
        init();
    }

    private void init(){

        height = dip2px(context, 120);


        YScale = dip2px(context, 60);

        XPaint = new Paint();
        XPaint.setStyle(Paint.Style.FILL);
        XPaint.setAntiAlias(true);
        XPaint.setColor(context.getResources().getColor(R.color.color_666666));
        XPaint.setTextSize(28);

        XLinePaint = new Paint();
        XLinePaint.setStyle(Paint.Style.FILL);
        XLinePaint.setAntiAlias(true);
        XLinePaint.setColor(context.getResources().getColor(R.color.color_666666));
        XLinePaint.setTextSize(18);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#FFA800"));

        linePaint.setTextSize(18);
        linePaint.setStrokeWidth(10);

        lineBeforePaint = new Paint();
        lineBeforePaint.setStyle(Paint.Style.STROKE);
        lineBeforePaint.setAntiAlias(true);
        lineBeforePaint.setColor(Color.parseColor("#41AEFD"));

        lineBeforePaint.setTextSize(18);
        lineBeforePaint.setStrokeWidth(10);

        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.parseColor("#FFFFFF"));

        pointPaint.setTextSize(18);


        dottedPaint = new Paint();
        DashPathEffect effect = new DashPathEffect(new float[] { 5, 5},0);
        dottedPaint.setStyle(Paint.Style.STROKE);
        dottedPaint.setStrokeWidth(5);
        dottedPaint.setAntiAlias(true);
        dottedPaint.setColor(Color.parseColor("#FFA800"));
        dottedPaint.setPathEffect(effect);
    }

    /**
     * Replaces both stored series rather than appending to them; a null list leaves that series
     * empty, so nothing is drawn for it.
     */
    public void setTime(List<TempLineModel.DataBean.TbDeviceTemperatureListNowBean> datas, List<TempLineModel.DataBean.TbDeviceTemperatureListBeforeBean> beforeDatas, float dottedVal){;

        mData.clear();
        mBeforeData.clear();
        if (datas!=null){
            mData.addAll(datas);
        }
        if (beforeDatas!=null){
            mBeforeData.addAll(beforeDatas);
        }
        dottedLine = dottedVal;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: the width is 13 * 100 + 70 = 1370 px with the
        // defaults, and the height is the 120 dp set in init.
        setMeasuredDimension(XLabel.length*XScale+70, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Half the width of one label; points are shifted right by this so a reading on an even
        // hour sits under the middle of its label, which is drawn left-aligned from XPoint +
        // XScale * i.
        float a = XPaint.measureText(XLabel[0].toString()) /2;
        for (int i = 0; i < XLabel.length; i++) {
            canvas.drawText(XLabel[i].toString(), XPoint + XScale * i, height
                    - YPoint, XPaint);
        }

        canvas.drawLine(XPoint, height - YPoint -50, XPoint + XScale * XLabel.length - a, height
                - YPoint -50, XLinePaint);



        Path path = new Path();
        // With duValue 50, dottedLine 37 and a 360 px height, the line lies (50 - 37) / 50 * 360 =
        // 93.6 px from the top.
        path.moveTo(XPoint, ((duValue-dottedLine)/duValue)*height);
        path.lineTo(XPoint + XScale*XLabel.length - a, ((duValue-dottedLine)/duValue)*height);
        canvas.drawPath(path, dottedPaint);




        if (mData!=null && mData.size()>0){
            Path line = new Path();
            int startY = (int) (((duValue-mData.get(0).getVal())/duValue)*height);
            // A reading at 14:30 gives 14.5 / 2 = 7.25 steps, so x = 50 + a + 725.
            float startX = getTodayTime(mData.get(0).getGmtCreate())/2;
            float val = mData.get(0).getVal();
            line.moveTo(XPoint+a+XScale*startX, startY);
            // A single reading makes no visible path, so it is marked with a white dot, the marker
            // bitmap and its value instead.
            if (mData.size() == 1){
                canvas.drawCircle(XPoint + a + XScale*startX, ((duValue-val)/duValue)*height, radius, pointPaint);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_temp_line_point);
                canvas.drawBitmap(bitmap, XPoint + a + XScale*startX,((duValue-val)/duValue)*height-SystemUtils.dip2px(6),linePaint);
                canvas.drawText(val+" ℃", XPoint + XScale*startX + a-35, ((duValue-val)/duValue)*height - 30, XPaint);
            }
            for (int i = 1; i < mData.size() && mData.size()>1; i++) {
                startX = getTodayTime(mData.get(i).getGmtCreate())/2;
                val = mData.get(i).getVal();

                line.lineTo(XPoint+XScale*startX+a, ((duValue-val)/duValue)*height);
                // Only the last reading of a multi-point series gets the marker bitmap and a value
                // label, which sits 30 px above the point and starts 35 px left of it.
                if( (mData.size()-1) == i ){
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_temp_line_point);
                    canvas.drawBitmap(bitmap, XPoint + a + XScale*startX,((duValue-val)/duValue)*height-SystemUtils.dip2px(6),linePaint);
                    canvas.drawText(val+" ℃", XPoint + XScale*startX + a-35, ((duValue-val)/duValue)*height - 30, XPaint);
                }

            }

            canvas.drawPath(line, linePaint);
        }
        //历史数据
        if (mBeforeData!=null && mBeforeData.size()>0){

            // The earlier series is drawn as a bare line with no markers or labels, so a single
            // earlier reading draws nothing visible.
            Path line = new Path();
            int startY = (int) (((duValue-mBeforeData.get(0).getVal())/duValue)*height);
            float  startX = getTodayTime(mBeforeData.get(0).getGmtCreate())/2;

            line.moveTo(XPoint+a+XScale*startX, startY);
            for (int i = 1; i < mBeforeData.size() && mBeforeData.size()>1; i++) {
                startX = getTodayTime(mBeforeData.get(i).getGmtCreate())/2;
                float val = mBeforeData.get(i).getVal();
                line.lineTo(XPoint+XScale*startX+a, ((duValue-val)/duValue)*height);

            }
            canvas.drawPath(line, lineBeforePaint);
        }

    }


    /**
     * Returns the hour of day as a fraction in the device's default time zone, so 09:45 gives
     * 9.75; the date is dropped, and readings from any day fall on the same 0-24 range.
     */
    private float getTodayTime(long time){
        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour=c.get(Calendar.HOUR_OF_DAY);
        int min=c.get(Calendar.MINUTE);
        return hour+ min /60f;
    }



    /**
     * Rounds to the nearest pixel: 120 dp at density 3.0 gives (int) 360.5 = 360.
     */
    public static int dip2px(Context context, float dipVaule) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipVaule * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, also rounded to the nearest whole dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
