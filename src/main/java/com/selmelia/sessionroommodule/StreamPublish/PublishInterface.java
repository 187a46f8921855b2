/*
 * Held by ListenerObject as publishInterface, and talk time arrives as a map from user name to an
 * integer.
 */
package com.selmelia.sessionroommodule.StreamPublish;

import java.util.HashMap;

/**
 * Receives the published microphone's level and the talk time per user.
 */
public interface PublishInterface {
    void audioVoice(int volume);
    void getTalkTimeMap(HashMap<String, Integer> map);
}
