package com.zenrimex.cloud;

/**
 * The view side of a doodle: told of each action parsed by {@link JCDoodle#doodleActionFromString}.
 */
public interface JCDoodleInteractor {

    void onDoodleReceived(JCDoodleAction doodleAction);
}
