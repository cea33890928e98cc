package com.tencent.common.model;

/**
 * Marks classes whose fields are filled by name (JSON config), so a shrinker must keep them.
 */
public interface NonProguard {
}
