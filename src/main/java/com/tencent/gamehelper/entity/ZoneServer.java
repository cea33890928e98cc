package com.tencent.gamehelper.entity;

/**
 * A game zone and server with their states, as a zone/server list shows them.
 */
public class ZoneServer {
    public String zoneName;
    public String serverName;
    public int zoneState;
    /** -1 when the server's state is not shown. */
    public int serverState;
}
