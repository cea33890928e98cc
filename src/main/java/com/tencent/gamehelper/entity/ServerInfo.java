package com.tencent.gamehelper.entity;

/**
 * One server of a game area.
 */
public class ServerInfo {
    public int serverId;
    public String name;
}
