// Stand-in for NetEase NRTC's com.netease.nrtc.rec.RecordEngine (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.rec;

public class RecordEngine {
    public interface RecordEventListener {
        void onLowStorageSpaceWarning(long availableSize);
        void onAVRecordingCompletion(long uid, String recordFileName);
        void onAudioRecordingCompletion(String filePath);
    }

    public interface RecordCallback {
        boolean registerAVRecording(long uid, long recordInstance);
        boolean registerAudioRecording(long instance);
    }
    public boolean init(RecordEventListener listener, RecordCallback callback, String path) {
        return false;
    }
    public boolean startRecord(long uid) {
        return false;
    }
    public boolean stopRecord(long uid) {
        return false;
    }
    public boolean startAudioRecord() {
        return false;
    }
    public boolean stopAudioRecord() {
        return false;
    }
    public void stopRecording() {
    }
    public void stop() {
    }
}
