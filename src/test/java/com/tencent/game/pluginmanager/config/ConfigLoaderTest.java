/*
 * Runs ConfigLoader against a StandInServer. fetchRemoteConfig downloads and parses a
 * capture-delay config, then loadConfig, given only the file name, must return the same value,
 * which shows the download was stored locally.
 */
package com.tencent.game.pluginmanager.config;

import static org.junit.Assert.assertEquals;

import com.tencent.game.pluginmanager.config.pojo.CaptureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    /** A downloaded config newer than the bundled asset is used, and kept for the next load. */
    @Test
    public void newerRemoteConfigIsUsedAndKept() throws Exception {
        StandInServer server = StandInServer.start(null);
        try {
            // Version 2 is what has to make this download newer than the bundled asset.
            server.answer("/global_config/cap_deleay.config",
                    "{\"version\": 2, \"configs\": [{\"manufacturer\": \"*\", \"delayCapInMills\": 1500}]}");
            ConfigLoader loader = new ConfigLoader();
            CaptureConfig.CapDelayConfig remote = loader.fetchRemoteConfig(
                    server.url() + "/global_config/cap_deleay.config", CaptureConfig.class, "cap_deleay.config");
            assertEquals(1500, remote.delayCapInMills);
            // loadConfig takes no URL, so 1500 here comes from what fetchRemoteConfig kept under
            // "cap_deleay.config".
            CaptureConfig.CapDelayConfig loaded = loader.loadConfig("cap_deleay.config", CaptureConfig.class);
            assertEquals(1500, loaded.delayCapInMills);
        } finally {
            server.stop();
            // Deleting the kept file in finally stops a later load of the same name from seeing
            // this test's config.
            ConfigLoader.getLocalFile("cap_deleay.config").delete();
        }
    }
}
