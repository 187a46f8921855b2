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

    /** The device test results the stand-in got (envTest/1/testPass or testErrReason). */
    public static List<String> envTests(ApiServer api) {
        List<String> tests = new ArrayList<>();
        synchronized (api) {
            for (Map<String, String> log : api.store.logs) {
                if (log.get("test") != null) tests.add(log.get("test"));
            }
        }
        return tests;
    }
}
