package com.zentalix.kyupgrade.entity;

import unnamed.FileUtils;

/**
 * The signed-in user; the token is kept in the saved settings.
 */
public enum User {
    SELF;

    public boolean online;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getToken() {
        return FileUtils.getSavedToken();
    }

    public void setToken(String token) {
        FileUtils.saveToken(token);
    }
}
