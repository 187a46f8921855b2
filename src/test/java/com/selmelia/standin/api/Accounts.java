/*
 * Edits the seed data of a running ApiServer in place, holding the server's monitor, the same lock
 * LogActions reads under. endService looks up the account by its "account" field and marks every
 * entry of contract.effectiveContract as not in service.
 */
package com.selmelia.standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The tests' changes to the accounts of a running stand-in API server.
 */
public class Accounts {
    /** The contract is no longer in service: the account has no valid points. */
    public static void endService(ApiServer api, String account) {
        synchronized (api) {
            for (JsonElement contract : find(api, account).getAsJsonObject("contract").getAsJsonArray("effectiveContract")) {
                contract.getAsJsonObject().addProperty("isInService", false);
            }
        }
    }

    /**
     * This is a linear search of seed.accounts. An unknown account throws IllegalArgumentException
     * carrying the name.
     */
    private static JsonObject find(ApiServer api, String account) {
        for (JsonElement e : api.store.seed.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(account)) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException(account);
    }
}
