/*
 * Plays a looping raw sound resource through one MediaPlayer held by a singleton. prepare resets
 * the player, loads the resource, prepares synchronously and starts playback at once. stop halts
 * and resets the player only while sound is playing. isPrepared records whether prepare completed
 * and is cleared whenever the player is reset.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.dorrinex.android.kidswatch.R;

import java.io.IOException;

public class MusicUtils {

    private static final String TAG = MusicUtils.class.getSimpleName();

    /**
     * Created eagerly, so the MediaPlayer exists from first class use and is reused for every
     * prepare and stop cycle.
     */
    private static MusicUtils mTuringMusic = new MusicUtils();

    private MediaPlayer mMediaPlayer   = new MediaPlayer();


    private boolean     isPrepared     = false;

    private final int TYPE_COME_MUSIC = R.raw.themos;


    private MusicUtils() {
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public static MusicUtils getInstance() {
        return mTuringMusic;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void stop() {
        Log.d(TAG, "set stop, MusicUtilsxyzDDDDD, stop");
        if (mMediaPlayer.isPlaying()) {
            Log.d(TAG, "set stop, MusicUtilsxyzDDDDD, stop " + "  if(mMediaPlayer.isPlaying()){");
            mMediaPlayer.stop();
            // Reset returns the player to its idle state so that the next prepare can set a data
            // source again.
            mMediaPlayer.reset();
            isPrepared = false;

        }else{
            Log.d(TAG, "set stop, MusicUtilsxyzDDDDD, stop " + "  if(mMediaPlayer.isPlaying()){ ELSE");
        }

    }

    public void prepare(Context context) {
        Log.d(TAG, "set prepare, MusicUtilsxyzDDDDD, " + "prepare");
        /**
         将播放的mp3文件加入raw文件夹，获取方法
         */
        mMediaPlayer.reset();
        isPrepared = false;
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.themos);
        try {
            Log.d(TAG, "set datasource");
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.prepare();
                isPrepared = true;
                mMediaPlayer.start();
                Log.d(TAG, "set datasource start");
                mMediaPlayer.setLooping(true);
                //mp3循环

            }
        } catch (IOException e) {
            // On failure isPrepared stays false and nothing plays.
            Log.d(TAG, "set datasource failed");
            e.printStackTrace();
        }


    }
}
