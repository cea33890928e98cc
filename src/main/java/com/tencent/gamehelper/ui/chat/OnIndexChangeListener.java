/*
 * A single-method callback through which an int position is delivered.
 */
package com.tencent.gamehelper.ui.chat;

public interface OnIndexChangeListener {
	public void onIndexChanged(int position);
}
