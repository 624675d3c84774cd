/*
 * Counts faces in a raw RGB_565 pixel buffer with Android's FaceDetector and reports the count as
 * JSON holding errorcode 0 and facenum. A nonzero orientation, or any exception while building the
 * bitmap or detecting, is logged and yields an empty string instead.
 */
package com.garreza.mediasdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class FaceDetectHelper {

    private final int maxFaceCount = 5;// 检测人脸数:AFRFaceDetect
    private com.garreza.mediasdk.Logger helper = Logger.getInstance();

    /**
     * 人脸检测
     * @param  data-需要检测的RGB_565数据
     * @param  width-图像宽度
     * @param  height-图像高度
     * @param  orientation-人脸角度，只支持0
     * @return 包含errorcode和facenum的JSON字符串，失败时为空字符串
     */
    public static String detectFaces(byte[] data, int width, int height,int orientation) {
        String result = "";
        // The orientation check comes before any allocation, so a rejected call builds no bitmap.
        if(0!=orientation){
            //检测方向不等于0
            Logger.error("VComAIAbilityHelper", "HandleAFRFaceDetect: Orientation value is not equ 0.");
            return "";
        }
        try{
            // The buffer wraps the caller's array without copying it. copyPixelsFromBuffer throws
            // when fewer than width*height*2 bytes remain; for example, 640x480 needs 614400
            // bytes. The catch below turns that into an empty result.
            ByteBuffer bytbui = ByteBuffer.wrap(data);
            bytbui.position(0);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(bytbui);

            int maxFaces = 5;
            // The detector's limit and the face array length are both 5, so findFaces returns a
            // count from 0 to 5.
            android.media.FaceDetector faceDetector = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), maxFaces);

            android.media.FaceDetector.Face[] facelist = new android.media.FaceDetector.Face[5];

            int FaceNum = faceDetector.findFaces(bitmap, facelist);

            JSONObject json = new JSONObject();;

            json.put("errorcode", 0);

            json.put("facenum", FaceNum);

            result = json.toString();
        }
        catch (Exception e){

            String errormsg = "HandleAFRFaceDetect: errorInfo:" + e.getMessage();

            Logger.error("VComAIAbilityHelper", errormsg);

        }
        return result;
    }
}
