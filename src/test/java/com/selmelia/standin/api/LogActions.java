package com.selmelia.standin.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tests' view of what reached the stand-in's log.do: the action of each request.
 */
public class LogActions {
    public static List<String> of(ApiServer api) {
        List<String> actions = new ArrayList<>();
        synchronized (api) {
            for (Map<String, String> log : api.store.logs) {
                actions.add(log.get("action"));
            }
        }
        return actions;
    }
}
