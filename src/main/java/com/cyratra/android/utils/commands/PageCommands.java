package com.cyratra.android.utils.commands;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra commands for the widget page: a JSON object for the online page's URL, a push statement
 * for the local template.
 */
public class PageCommands {
    private final Map<String, String> commands = new LinkedHashMap<>();
    private boolean online;

    public PageCommands(boolean online) {
        this.online = online;
    }

    public void addCommands(HashMap<String, String> keyValues) {
        if (keyValues != null) {
            commands.putAll(keyValues);
        }
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getCommandsString() {
        if (commands.isEmpty()) {
            return "";
        }
        return online ? toString() : "_recs.push(" + toString() + ");";
    }

    @Override
    public String toString() {
        return new JSONObject(commands).toString();
    }
}
