package com.zenrimex.cloud;

/**
 * Receives the doodle actions generated locally by {@link JCDoodle#generateDoodleAction}.
 */
public interface JCDoodleCallback {

    void onDoodleActionGenerated(JCDoodleAction doodleAction);
}
