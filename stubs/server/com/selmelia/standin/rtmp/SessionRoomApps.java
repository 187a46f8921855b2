/*
 * Stand-in for the RTMP media server: the session room's calls, on RtmpStandInServer. A user who
 * connects to the room with the session parameters gets a slot in users_so ({userName, role},
 * keyed by user name); chat (msgFromClient) and claps are relayed to everyone on users_so as
 * msgFromSrvr / clapHandsFromSrvr; the whiteboard calls of a room change its page objects;
 * help messages to customer support (custSuptMsgFromClient4) are kept, and support answers each
 * on the sender's room connection as taken up and then done (helpMsgConfirmFromSrvr); the
 * playback application answers getStreamLengthFromClient on users_so.
 */
package com.selmelia.standin.rtmp;

import com.stream.client.amf.ClassObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SessionRoomApps {
    /** Help messages received by customer support: the arguments of each custSuptMsgFromClient4. */
    public final List<Object[]> helpMessages = new ArrayList<>();
    private final RtmpStandInServer server;

    public SessionRoomApps(RtmpStandInServer server) {
        this.server = server;
        server.handle("connect", (client, args) -> {
            Map<String, Object> params = properties(args.length > 0 ? args[0] : null);
            if (params != null && params.get("userName") != null) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userName", params.get("userName"));
                user.put("role", params.get("role"));
                server.sharedObject("users_so").put((String) params.get("userName"), user);
            }
            return null;
        });
        server.handle("msgFromClient", (client, args) -> {
            Map<String, Object> chat = properties(args[0]);
            String sender = (String) chat.get("username");
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("receiver", chat.get("receiver"));
            message.put("sender", sender);
            message.put("msg", "<h1>" + sender.split("~")[0] + " " + new SimpleDateFormat("HH:mm:ss").format(new Date())
                    + "</h1><h3>" + chat.get("msg") + "</h3>");
            server.sharedObject("users_so").send("msgFromSrvr", message);
            return null;
        });
        server.handle("clapHandsFromClient", (client, args) -> {
            server.sharedObject("users_so").send("clapHandsFromSrvr", args[0]);
            return null;
        });
        server.handle("custSuptMsgFromClient4", (client, args) -> {
            helpMessages.add(args);
            // support takes the message (its id is argument 8) and answers on the sender's room
            // connection: processing (1), then done (2)
            for (StandInClient room : server.clients()) {
                Map<String, Object> user = properties(room.connectArgs != null && room.connectArgs.length > 0 ? room.connectArgs[0] : null);
                if (user != null && client.connectArgs[0].equals(user.get("userName"))) {
                    try {
                        room.invoke("helpMsgConfirmFromSrvr", args[8], 1);
                        room.invoke("helpMsgConfirmFromSrvr", args[8], 2);
                    } catch (IOException e) {
                        // the room connection went away
                    }
                }
            }
            return true;
        });
        server.handle("getStreamLengthFromClient", (client, args) -> {
            server.sharedObject("users_so").send("getStreamLengthFromSrvr", args[1], (double) SampleFlv.AUDIO_TAGS * 16 / 1000);
            return null;
        });
    }

    /**
     * Opens a room's whiteboard ("wb.<room>."): the pages object holds the page count ("l") and
     * the current page ("c"); page n's object ("p<n>") holds each shape's type under its id and
     * its properties under "<id>.<slot>".
     */
    public void whiteboard(String room, int pages) {
        String prefix = "wb." + room + ".";
        StandInSharedObject pagesObject = server.sharedObject(prefix + "pages");
        pagesObject.put("l", pages);
        pagesObject.put("c", 0);
        server.handle(prefix + "connect", (client, args) -> null);
        server.handle(prefix + "gp", (client, args) -> pagesObject.get("c"));
        server.handle(prefix + "s", (client, args) -> {
            pagesObject.put("c", args[0]);
            return null;
        });
        server.handle(prefix + "u", (client, args) -> {
            StandInSharedObject page = server.sharedObject(prefix + "p" + pagesObject.get("c"));
            for (Object property : (List<?>) args[1]) {
                Map<String, Object> slot = properties(property);
                page.put(args[0] + "." + slot.get("i"), slot.get("v"));
            }
            return null;
        });
        server.handle(prefix + "d", (client, args) -> {
            server.sharedObject(prefix + "p" + pagesObject.get("c")).remove(String.valueOf(args[0]));
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(Object value) {
        return value instanceof ClassObject ? ((ClassObject) value).properties : value instanceof Map ? (Map<String, Object>) value : null;
    }
}
