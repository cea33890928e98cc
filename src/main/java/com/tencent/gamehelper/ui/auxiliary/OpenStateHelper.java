/*
 * Groups small static holder types: SwitchState pairs an enabled flag with an extras map, BoolFlag
 * boxes a package-visible boolean, and KeyIndex pairs a string key with an int index.
 */
package com.tencent.gamehelper.ui.auxiliary;

import java.util.Map;
import java.util.Properties;

public class OpenStateHelper {
    public static class SwitchState{
        public boolean enabled;
        public Map<String, Object> extras;
    }

    public static void saveOpenState(String room_id, boolean open) {
        Properties extras = new Properties();
        extras.put("isOpen",  open);
    }

    public static class BoolFlag{
        boolean flag = false;
        public BoolFlag(boolean flag){
            this.flag = flag;
        }
    }

    public static class KeyIndex {

        String key;
        int index;

        public KeyIndex(String key, int index) {
            this.key = key;
            this.index = index;
        }

    }

}
