package com.tencent.gamehelper.ui.chat.pkg;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;

/**
 * The name of the currency that red packets carry, as the red packet screens and message summaries
 * show it.
 */
public class CurrencyNames {

    public static String getCurrencyName() {
        return AppInitializer.getInstance().getContext().getString(R.string.pkg_currency_name);
    }

    public static String getName() {
        return getCurrencyName();
    }
}
