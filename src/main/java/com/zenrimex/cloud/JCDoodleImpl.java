/*
 * Converts JCDoodleAction objects to and from the string form produced by DoodleEngine, passing
 * locally generated actions to the callback and received ones to a bound interactor. Serializing
 * packs the scalar fields into a JSON parameter object, attaches it and each path point to an
 * engine action handle, prints that handle and deletes it. Parsing reverses this: the engine turns
 * the string into a handle, and a Builder is filled from the JSON parameters and, for path types,
 * the engine's point array. The handle is then deleted in a finally block.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class JCDoodleImpl extends JCDoodle {

    private JCDoodleCallback mDoodleCallback;
    /**
     * Weak reference, so binding does not keep the interactor alive; once it is collected, parsed
     * actions are still returned but no one is notified.
     */
    private WeakReference<JCDoodleInteractor> mDoodleInteractorRef;

    private DoodleEngine mDoodleEngine;

    JCDoodleImpl(JCDoodleCallback doodleCallback, DoodleEngine doodleEngine) {
        mDoodleCallback = doodleCallback;
        mDoodleEngine = doodleEngine;
    }

    /**
     * After this, generateDoodleAction has no callback to forward to, so it must only be called
     * before destroyObj.
     */
    @Override
    protected void destroyObj() {
        mDoodleCallback = null;
    }

    @Override
    public void bindDoodleInteractor(JCDoodleInteractor doodleInteractor) {
        mDoodleInteractorRef = new WeakReference<>(doodleInteractor);
    }

    @Override
    public void generateDoodleAction(JCDoodleAction doodleAction) {
        mDoodleCallback.onDoodleActionGenerated(doodleAction);
    }

    @Override
    public String stringFromDoodleAction(JCDoodleAction action) {
        if (action == null) {
            return null;
        }

        int actionType = action.getActionType();
        //默认操作类型，未设置
        if (actionType == 255) {
            // Type 255 is rejected before any JSON or engine work, so no engine handle is created
            // for it.
            throw new RuntimeException("please set actionType and other parameters first!");
        }

        JSONObject actionJSONObject = new JSONObject();
        // A JSONException stops filling the object but is only printed; the engine still receives
        // whatever keys were added before it.
        try {
            //action
            actionJSONObject.put("MtcDoodleActionTypeKey", actionType);
            //user
            if (!TextUtils.isEmpty(action.getUserId())) {
                actionJSONObject.put("MtcDoodleUserUriKey", action.getUserId());
            }
            //page
            actionJSONObject.put("MtcDoodlePageIdKey", action.getPageId());
            //brush
            JSONObject brushJSONObject = new JSONObject();
            if (action.getPaintColor() != 0) {
                brushJSONObject.put("MtcDoodleColorKey", action.getPaintColor());
            }
            if (action.getPaintStrokeWidth() > 0.0F) {
                brushJSONObject.put("MtcDoodleWidthKey", action.getPaintStrokeWidth());
            }
            actionJSONObject.put("MtcDoodleBrushKey", brushJSONObject);

            //content
            JSONObject contentJSONObject = new JSONObject();
            switch (actionType) {
                //sticker
                case 262: {
                    // The sticker is encoded twice: its geometry becomes a JSON string under
                    // sticker_content, and the content object holding it plus the user-defined
                    // text is itself stored as a string, which doodleActionFromString unwraps in
                    // two parsing steps.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("emoji_unicode", action.getStickerUnicode());
                    jsonObject.put("name", action.getStickerName());
                    jsonObject.put("x", action.getStickerX());
                    jsonObject.put("y", action.getStickerY());
                    jsonObject.put("width", action.getStickerWidth());
                    jsonObject.put("height", action.getStickerHeight());
                    jsonObject.put("rotate", action.getStickerRotate());
                    contentJSONObject.put("sticker_content", jsonObject.toString());
                    contentJSONObject.put("sticker_user_define", action.getUserDefine());
                    actionJSONObject.put("MtcDoodleContentKey", contentJSONObject.toString());
                }
                break;
                default: {
                    if (!TextUtils.isEmpty(action.getUserDefine())) {
                        actionJSONObject.put("MtcDoodleContentKey", action.getUserDefine());
                    }
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The engine handle lives only within this method and is deleted right after printAction
        // returns the string.
        long doodleAction = mDoodleEngine.createAction();
        mDoodleEngine.setActionParms(doodleAction, actionJSONObject.toString());
        List<List<String>> listList = action.getIntervalPointList();
        if (listList != null && !listList.isEmpty()) {
            for (List<String> strings : listList) {
                // The engine takes X, Y, then index, while the stored list is [index, X, Y], hence
                // elements 1, 2 and 0 in that order.
                mDoodleEngine.addActionPosition(doodleAction, Float.valueOf(strings.get(1)), Float.valueOf(strings.get(2)), Integer.valueOf(strings.get(0)));
            }
        }
        String string = mDoodleEngine.printAction(doodleAction);
        Log.d("Doodle", "stringFromDoodleAction: " + string + " parms:" + actionJSONObject.toString());
        mDoodleEngine.deleteAction(doodleAction);
        return string;
    }

    @Override
    public JCDoodleAction doodleActionFromString(final String string) {
        JCDoodleAction action = null;
        if (!TextUtils.isEmpty(string)) {
            // A null or empty string skips the engine and returns null; otherwise the handle is
            // deleted in finally whatever happens below.
            long doodleAction = mDoodleEngine.parseAction(string);
            try {
                String actionParms = mDoodleEngine.getActionParms(doodleAction);
                JSONObject jsonObject = (JSONObject) new JSONTokener(actionParms).nextValue();
                Log.d("Doodle", "stringFromDoodleAction: " + string + " actionInfo:" + actionParms);

                // Type, page and brush use getInt and getJSONObject, so a missing one throws
                // JSONException, which is caught and leaves the result null; user, width and color
                // use opt methods and fall back to an empty string or 0.
                int actionType = jsonObject.getInt("MtcDoodleActionTypeKey");
                JCDoodleAction.Builder builder = new JCDoodleAction.Builder(actionType);
                builder.pageId(jsonObject.getInt("MtcDoodlePageIdKey"));    //page
                builder.userId(jsonObject.optString("MtcDoodleUserUriKey"));        //user

                JSONObject brushJSONObject = jsonObject.getJSONObject("MtcDoodleBrushKey");    //brush
                builder.paintStrokeWidth((float) brushJSONObject.optDouble("MtcDoodleWidthKey", 0)); //paintStrokeWidth
                builder.paintColor(brushJSONObject.optInt("MtcDoodleColorKey", 0));//paintColor

                String contentString;
                switch (actionType) {
                    //path: 画笔、橡皮擦
                    case 260:
                    case 261: {
                        // Points come from the engine as an array of three-element arrays, read as
                        // strings in the same [index, X, Y] order the builder stores.
                        String json = mDoodleEngine.getActionPath(doodleAction);
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray jsonObject1 = (JSONArray) jsonArray.get(i);
                            builder.addActionPoint(jsonObject1.getString(0), jsonObject1.getString(1), jsonObject1.getString(2));
                        }
                    }
                    break;
                    //sticker
                    case 262: {
                        contentString = jsonObject.optString("MtcDoodleContentKey");
                        if (!TextUtils.isEmpty(contentString)) {
                            JSONObject jsonObject1 = (JSONObject) new JSONTokener(contentString).nextValue();
                            String sticker = jsonObject1.optString("sticker_content");
                            jsonObject = (JSONObject) new JSONTokener(sticker).nextValue();
                            builder.stickerUnicode(jsonObject.optString("emoji_unicode"));
                            builder.stickerName(jsonObject.optString("name"));
                            // Geometry floats were written through JSONObject.put as doubles, so
                            // 0.1f reads back as the string 0.10000000149011612, and Float.valueOf
                            // narrows it to 0.1f again.
                            builder.stickerX(Float.valueOf(jsonObject.optString("x")));
                            builder.stickerY(Float.valueOf(jsonObject.optString("y")));
                            builder.stickerWidth(Float.valueOf(jsonObject.optString("width")));
                            builder.stickerHeight(Float.valueOf(jsonObject.optString("height")));
                            builder.stickerRotate(jsonObject.optInt("rotate"));
                            builder.userDefine(jsonObject1.optString("sticker_user_define"));
                        }
                    }
                    break;
                    default: {
                        // For types other than path and sticker, the raw content string becomes
                        // userDefine, or an empty string when the key is absent.
                        builder.userDefine(jsonObject.optString("MtcDoodleContentKey"));
                    }
                    break;
                }

                action = builder.build();
                //回调
                JCDoodleInteractor doodleInteractor = getDoodleInteractor();
                if (doodleInteractor != null) {
                    doodleInteractor.onDoodleReceived(action);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                mDoodleEngine.deleteAction(doodleAction);
            }
        }
        return action;
    }

    private JCDoodleInteractor getDoodleInteractor() {
        return mDoodleInteractorRef != null ? mDoodleInteractorRef.get() : null;
    }

}
