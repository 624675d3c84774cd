package com.zenrimex.cloud;

/**
 * <code>JCMediaDevice</code> owns the camera, the rendering of videos and the audio route of
 * calls.
 */
public abstract class JCMediaDevice {
    static final String TAG = JCMediaDevice.class.getSimpleName();

    /** Fill the view, cutting the video. */
    public static final int RENDER_FULL_SCREEN = 0;
    /** Show the whole video inside the view. */
    public static final int RENDER_FULL_CONTENT = 1;
    public static final int RENDER_FULL_AUTO = 2;

    private static JCMediaDevice sMediaDevice;

    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        if (sMediaDevice != null) {
            return sMediaDevice;
        }
        sMediaDevice = new JCMediaDeviceImpl(client, callback);
        return sMediaDevice;
    }

    public static void destroy() {
        if (sMediaDevice != null) {
            sMediaDevice.destroyObj();
            sMediaDevice = null;
        }
    }

    /**
     * Open the camera and render it.
     * @param renderType one of RENDER_*
     */
    public abstract JCMediaDeviceVideoCanvas startCameraVideo(int renderType);

    /**
     * Render a video source, such as {@link JCCallItem#getRenderId()}.
     */
    public abstract JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType);

    /**
     * Stop rendering; the camera closes with its last canvas.
     */
    public abstract void stopVideo(JCMediaDeviceVideoCanvas canvas);

    abstract String getCamera();

    abstract boolean startAudio(boolean speakerOn);

    abstract boolean stopAudio();

    protected abstract void destroyObj();
}
