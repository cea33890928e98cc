package com.tencent.gamehelper.entity;

/**
 * A list entry that holds no data; lists show it as a placeholder row (such as "add role").
 */
public class PlaceholderEntity {
}
