/*
 * Small stateless helpers for display and frame geometry: converting a rotation index to degrees,
 * sizing a raw frame buffer from a codec type and dimensions, and choosing a scaling type from a
 * rotation index. Only getScreenRotation combines methods: it reads the default display's rotation
 * through the window service and passes it to rotationToDegrees.
 */
package com.netease.nrtc.utility.display;

import android.content.Context;
import android.view.WindowManager;

import com.netease.nrtc.video.render.RenderCommon;

public final class DisplayUtils
{
    public static int getScreenRotation(Context context)
    {
        return rotationToDegrees(((WindowManager)context.getSystemService("window")).getDefaultDisplay().getRotation());
    }

    public static int rotationToDegrees(int rotation)
    {
        // Indexes 1, 2 and 3 give 90, 180 and 270, and 0 or any unknown value gives 0; case 3
        // leaves the switch and reaches the final return.
        switch (rotation) {
            default:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
        }
        return 270;
    }

    public static int getFrameBufferSize(int videoCodecType, int width, int height)
    {
        int bufferSize = 0;
        switch (videoCodecType) {
            case 1:
            case 2:
            case 999:
            case 10:
            case 13:
            case 14:
                // A full-size plane plus two planes at half width and half height, each half
                // rounded up for odd sizes: 5x3 gives 3*2*2 + 15 = 27.
                bufferSize = ((width + 1 >> 1) * (height + 1 >> 1) << 1) + width * height;
                break;

            case 3:
                bufferSize = width * height * 3;
                break;

            case 5:
            case 15:
                bufferSize = width * height * 4;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
                bufferSize = width * height * 2;
                break;

            // Unlisted codec types size to 0.
            default:
                bufferSize = 0;
        }

        return bufferSize;
    }

    public static RenderCommon.ScalingType getScalingType(int rotation) {
        // Index 0 fits and 1 fills, while 2, 3 or any other value gives balanced.
        switch (rotation) {
            case 0:
                return RenderCommon.ScalingType.SCALE_ASPECT_FIT;

            case 1:
                return RenderCommon.ScalingType.SCALE_ASPECT_FILL;
            case 2:
                return RenderCommon.ScalingType.SCALE_ASPECT_BALANCED;
            case 3:
            }

            return RenderCommon.ScalingType.SCALE_ASPECT_BALANCED;
    }
}
