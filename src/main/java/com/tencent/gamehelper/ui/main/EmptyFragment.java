package com.tencent.gamehelper.ui.main;

/**
 * Placeholder page for a menu button or page type that has no page: it shows nothing.
 */
public class EmptyFragment extends BaseContentFragment {
}
