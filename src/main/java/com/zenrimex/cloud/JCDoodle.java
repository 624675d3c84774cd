/*
 * Abstract doodle manager kept as one process-wide instance: create builds a JCDoodleImpl over
 * DoodleEngine once and then keeps returning it, and destroy releases it later on the
 * JCClientThreadImpl thread. Subclasses implement binding an interactor, generating actions and
 * converting actions to and from strings.
 */
package com.zenrimex.cloud;

/**
 * 涂鸦管理器
 */
public abstract class JCDoodle {

    /**
     * Built-in action codes lie in 0x100 to 0x10A, and ACTION_EXTRA_BASE at 0x200 is above all of
     * them.
     */
    public static final int ACTION_INVALID = 0xFF;
    public static final int ACTION_START = 0x100;
    public static final int ACTION_STOP = 0x101;
    public static final int ACTION_UNDO = 0x102;
    public static final int ACTION_CLEAR = 0x103;
    public static final int ACTION_DRAW = 0x104;
    public static final int ACTION_ERASER = 0x105;
    public static final int ACTION_SELECT_PAGE = 0x107;
    public static final int ACTION_STICKER = 0x106;
    @SuppressWarnings("WeakerAccess")
    public static final int ACTION_FETCH = 0x108;
    public static final int ACTION_REQUEST = 0x109;
    public static final int ACTION_RESPONSE = 0x10A;
    public static final int ACTION_EXTRA_BASE = 0x200;
    public static final String DATA_TYPE_DOODLE = "DATA_TYPE_DOODLE";
    static final String KEY_STICKER_USER_DEFINE = "sticker_user_define";
    static final String KEY_STICKER_CONTENT = "sticker_content";
    static final String KEY_CUSTOM_STICKER_ROTATE = "rotate";
    static final String KEY_CUSTOM_STICKER_NAME = "name";
    static final String KEY_CUSTOM_STICKER_X = "x";
    static final String KEY_CUSTOM_STICKER_Y = "y";
    static final String KEY_CUSTOM_STICKER_WIDTH = "width";
    static final String KEY_CUSTOM_STICKER_HEIGHT = "height";
    static final String KEY_CUSTOM_STICKER_EMOJI_UNICODE = "emoji_unicode";
    private static JCDoodle sDoodle;

    /**
     * Later calls return the existing instance and ignore their callback argument.
     */
    public static JCDoodle create(JCDoodleCallback callback) {
        if (sDoodle != null) {
            return sDoodle;
        }

        sDoodle = new JCDoodleImpl(callback, DoodleEngine.getInstance());
        return sDoodle;
    }

    public static void destroy() {
        // sDoodle is cleared at once and the instance is released when the posted Runnable
        // executes; the null check turns a second destroy into a no-op.
        final JCDoodle doodle = sDoodle;
        sDoodle = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (doodle != null) {
                    doodle.destroyObj();
                }
            }
        });
    }

    public abstract void bindDoodleInteractor(JCDoodleInteractor interactor);

    public abstract void generateDoodleAction(JCDoodleAction action);

    public abstract String stringFromDoodleAction(JCDoodleAction action);

    public abstract JCDoodleAction doodleActionFromString(String actionStr);

    protected abstract void destroyObj();

}
