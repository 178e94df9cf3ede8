/*
 * Keeps one shared list of subscribers, created by the first getInstance call; post calls each
 * subscriber in the order it was registered.
 */
package com.pellevan.hypocam;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide message bus: post hands the message to every registered subscriber, on the
 * posting thread.
 */
public class MyBus {
    public interface Subscriber {
        void onMessage(Object message);
    }

    private static MyBus mInstance;
    private final List<Subscriber> mSubscribers = new ArrayList<>();

    public static MyBus getInstance() {
        if (mInstance == null) {
            mInstance = new MyBus();
        }
        return mInstance;
    }

    public void register(Subscriber subscriber) {
        mSubscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(Object message) {
        // Iterating over a copy lets a subscriber register or unregister while a message is being
        // delivered; a subscriber registered twice gets each message twice.
        for (Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            subscriber.onMessage(message);
        }
    }
}
