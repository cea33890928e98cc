package com.tencent.gamehelper.ui.personhomepage.model;

/**
 * A role card answer kept by the role card fragment, keyed by role id.
 */
public class RoleCardCacheItem {
    public String cardJson;
}
