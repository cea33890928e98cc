/*
 * Exercises MidasPayManager.launchGoodsPay against stored game and role data. setUp sets up
 * storage for user "7301", builds a started Activity and stores role 31 of game 20301 with uin
 * "10001". currentGame stores game 20301 with a given f_param JSON and makes it the current game.
 * Each test then launches a goods payment and checks the pay callback's results, or the toast
 * shown when the launch is refused.
 */
package com.tencent.gamehelper.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.midas.api.IAPMidasPayCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MidasPayManagerTest {
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Appends each paid flag in call order, so "[false]" means exactly one unpaid answer and "[]"
     * means the callback never ran.
     */
    private final IAPMidasPayCallBack callBack = new IAPMidasPayCallBack() {
        @Override
        public void onPayResult(boolean paid) {
            results.add(paid);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("7301");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Role role = new Role();
        role.f_gameId = 20301;
        role.f_roleId = 31;
        role.f_uin = "10001";
        RoleStorage.getInstance().addOrUpdate(role);
    }

    private void currentGame(String param) {
        GameItem game = new GameItem();
        game.f_gameId = 20301;
        game.f_param = param;
        GameStorage.getInstance().addOrUpdate(game);
        // Runs after the row is written, so the current game is 20301 carrying the f_param just
        // stored.
        AccountMgr.getInstance().setCurrentGame(20301, false);
    }

    /** Paying for goods as one of the user's roles goes to the pay service, which answers unpaid. */
    @Test
    public void goodsPayAnswersUnpaid() {
        currentGame("{\"midasSid\":\"offer-1\"}");
        // Role 31 matches the role stored in setUp, and the current game's f_param carries
        // midasSid "offer-1".
        MidasPayManager.getInstance().launchGoodsPay(activity, "20301", "http://token.example/t", 31, callBack);
        // The result is only asserted after this idle, so it must have reached the callback by the
        // time the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false]", results.toString());
    }

    /** Without the game's offer id, or for a role the user does not have, nothing is launched. */
    @Test
    public void noOfferIdOrUnknownRoleLaunchesNothing() {
        // An f_param without midasSid should be refused with the parameter-error toast.
        currentGame("{\"other\":1}");
        MidasPayManager.getInstance().launchGoodsPay(activity, "20301", "http://token.example/t", 31, callBack);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        currentGame("{\"midasSid\":\"offer-1\"}");
        // Role 99 was never stored, so the role lookup fails even though the offer id is present
        // again.
        MidasPayManager.getInstance().launchGoodsPay(activity, "20301", "http://token.example/t", 99, callBack);
        assertEquals("角色信息获取失败，请稍候重试", ShadowToast.getTextOfLatestToast());
        // Drains anything still posted, so that the empty result list shows that neither refused
        // call reached the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", results.toString());
    }
}
