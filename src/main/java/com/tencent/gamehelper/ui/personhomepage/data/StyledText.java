/*
 * Styled text paired with a plain suffix that defaults to empty.
 */
package com.tencent.gamehelper.ui.personhomepage.data;

import android.text.SpannableString;

public class StyledText {
    public SpannableString spannable;
    public String suffix = "";
}
