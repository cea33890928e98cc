/*
 * Builds the byte packets the long connection writes. Each packet has five big-endian 16-bit
 * header values, the second being the packet type, then a random 32-bit int, a 32-bit body length
 * and the body. The heartbeat body is an empty JSON object in plain text. The login and
 * leave-chat-room bodies are JSON holding user id and token from AppPrefs, encrypted by CryptoUtil
 * with the key from BaseNetScene.getTeaKey. IOExceptions are only logged, so each method returns
 * whatever bytes were written before a failure.
 */
package com.tencent.gamehelper.ui.chat.longconnection;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.utils.CryptoUtil;
import com.tencent.gamehelper.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketBuilder {

    // 心跳包
    public static final byte[] buildHeartbeatPacket() {
        // The header takes 5 × 2 + 4 = 14 bytes before the length field.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);

        try {
            out.writeShort(0x1);
            out.writeShort(0x6); // 包类型
            out.writeShort(0x1);
            out.writeShort(0x1);
            out.writeShort(0x1);
            // A new random value on each call, taken from the shared JsonUtils.random.
            out.writeInt(JsonUtils.random.nextInt());

            JSONObject reqJo = new JSONObject();

            // An empty JSONObject serialises to "{}". The body is therefore 2 bytes, and the whole
            // heartbeat is 14 + 4 + 2 = 20 bytes.
            String hearbeatBody = reqJo.toString();
            // getBytes uses the platform default charset; both calls produce the same bytes, so
            // the length matches the body.
            out.writeInt(hearbeatBody.getBytes().length);  // 包体长度
            out.write(hearbeatBody.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The array is copied out before closing; closing a ByteArrayOutputStream does not discard
        // its contents.
        byte[] data = buf.toByteArray();
        try {
            out.close();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    // 登陆包
    public static final byte[] buildLoginPacket() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);

        try {
            out.writeShort(0x1);
            out.writeShort(0x3eb);  // 包类型
            out.writeShort(0x1);
            out.writeShort(0x1);
            out.writeShort(0x1);
            out.writeInt(JsonUtils.random.nextInt());
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject reqJo = new JSONObject();
        try {
            // If a pref returns null, org.json's put removes the key instead of storing null, so
            // the body can lack that field.
            reqJo.put("userId", AppPrefs.getInstance().getString("user_id"));
            reqJo.put("token", AppPrefs.getInstance().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The length field counts the encrypted bytes, not the JSON text; the encrypted size
            // depends on CryptoUtil.
            byte[] tmpData = CryptoUtil.encrypt(reqJo.toString().getBytes(), BaseNetScene.getTeaKey().getBytes());
            out.writeInt(tmpData.length);
            out.write(tmpData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data = buf.toByteArray();
        try {
            out.close();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    // 退出聊天室
    public static final byte[] buildLeaveChatRoomPacket() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);

        try {
            out.writeShort(0x1);
            out.writeShort(0x3ec);  // 包类型
            out.writeShort(0x1);
            out.writeShort(0x1);
            out.writeShort(0x1);
            out.writeInt(JsonUtils.random.nextInt());
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject reqJo = new JSONObject();
        try {
            reqJo.put("userId", AppPrefs.getInstance().getString("user_id"));
            reqJo.put("token", AppPrefs.getInstance().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            byte[] tmpData = CryptoUtil.encrypt(reqJo.toString().getBytes(), BaseNetScene.getTeaKey().getBytes());
            out.writeInt(tmpData.length);
            out.write(tmpData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data = buf.toByteArray();
        try {
            out.close();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
}
