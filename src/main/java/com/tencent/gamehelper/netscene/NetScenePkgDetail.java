package com.tencent.gamehelper.netscene;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a red packet: data {info: {sendTime, receiver, orderId, message, number, leftNum, leftCurrency, currency, duration, receiverType, senderUserId, isExpire}, senderInfo: {roleId, roleName, roleIcon, roleJob, level, serverName, areaName}}.
 */
public class NetScenePkgDetail extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    public NetScenePkgDetail(long roleId, int gameId, String moneyId) {
        params.put("roleId", roleId);
        params.put("gameId", gameId);
        params.put("moneyId", moneyId);
    }

    @Override
    protected String getUrl() {
        return "/game/pkgdetail";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }
}
