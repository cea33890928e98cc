/*
 * Collects an amount, a receiver count and a message, asks the server to create a red packet
 * order, stores the order locally and returns it to the caller. onClick looks up the sending role,
 * reads the amount with parse and the count from getNumber. It rejects the input when the role is
 * null or either number is not positive. On a response with no error codes and a non-empty orderId
 * it saves an Orders row, sets RESULT_OK and finishes; otherwise it shows errMsg and stays open. A
 * subclass overrides getPkgType and getNumber for group packets.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Orders;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetSceneCreatePkgOrder;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.OrderStorage;

import org.json.JSONObject;

/**
 * Sends a red packet to one role (PKG_RECEIVE_ROLE_ID) from the role PKG_SEND_ROLE_ID: an amount
 * and a message. The server makes the order; it is kept as not sent yet (order type 0) and handed
 * back to the chat (PKG_ORDER_ID, PKG_MSG), which posts it.
 */
public class PkgSingleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Protected so a subclass can show and read them; here numberEdit is never parsed, since
     * getNumber returns 1.
     */
    protected EditText currencyEdit;
    protected EditText numberEdit;
    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_send);
        setTitle(R.string.chat2_pkg_send_title);
        currencyEdit = (EditText) findViewById(R.id.pkg_send_currency);
        numberEdit = (EditText) findViewById(R.id.pkg_send_number);
        messageEdit = (EditText) findViewById(R.id.pkg_send_message);
        findViewById(R.id.pkg_send_button).setOnClickListener(this);
    }

    /** 1: a red packet for one role, 2: for a group. */
    protected int getPkgType() {
        return 1;
    }

    /** How many receivers may share the packet. */
    protected int getNumber() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        // The id is -1 when the extra is missing; a null role is rejected by the check below.
        final Role role = RoleManager.getInstance().getRoleByRoleId(getIntent().getLongExtra("PKG_SEND_ROLE_ID", -1L));
        int currency = parse(currencyEdit);
        int number = getNumber();
        // parse returns 0 for empty or non-numeric text, so "", "abc" and "-5" all end here with
        // the same prompt.
        if (role == null || currency <= 0 || number <= 0) {
            showToast(getString(R.string.chat2_pkg_input_amount));
            return;
        }
        // An empty message falls back to the default text; the same string is sent to the server
        // and returned to the caller.
        final String message = TextUtils.isEmpty(messageEdit.getText()) ? getString(R.string.chat2_pkg_default_message)
                : messageEdit.getText().toString();
        NetSceneCreatePkgOrder scene = new NetSceneCreatePkgOrder(role.f_roleId, role.f_gameId, getPkgType(),
                getIntent().getLongExtra("PKG_RECEIVE_ROLE_ID", -1L), currency, number, message);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                JSONObject data = response != null ? response.optJSONObject("data") : null;
                // Gives "" when data or orderId is missing, so an order without an id counts as a
                // failure even if both codes are 0.
                String orderId = data != null ? data.optString("orderId") : "";
                if (errType != 0 || errCode != 0 || TextUtils.isEmpty(orderId)) {
                    showToast(errMsg);
                    return;
                }
                Orders order = new Orders();
                order.f_orderId = orderId;
                // Type 0 records the order as created but not yet posted; role.f_gameId ties it to
                // the sender's game.
                order.f_type = 0;
                order.f_gameId = role.f_gameId;
                OrderStorage.getInstance().add(order);
                Intent result = new Intent();
                result.putExtra("PKG_ORDER_ID", orderId);
                result.putExtra("PKG_MSG", message);
                // The caller reads PKG_ORDER_ID and PKG_MSG only when the result is RESULT_OK.
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    protected static int parse(EditText edit) {
        try {
            // trim lets " 12 " parse as 12; a value outside int range also throws
            // NumberFormatException and gives 0.
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
