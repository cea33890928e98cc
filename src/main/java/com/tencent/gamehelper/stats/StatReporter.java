/*
 * Collects the app's usage events and writes each one as a single line to TLog under one fixed
 * tag. The named report methods all funnel into track, which puts the event name first and appends
 * the arguments, so they share one log format and keep no state between calls. createProperties
 * and log are the two entries that do not go through track. The int constants are fixed event ids
 * kept as public fields.
 */
package com.tencent.gamehelper.stats;

import com.tencent.common.log.TLog;

import java.util.Arrays;
import java.util.Properties;

/**
 * Usage statistics: each report is one named event with its parameters, written to the app log
 * (tag "StatReporter"). No stats service is contacted.
 */
public class StatReporter {
    /**
     * Every line this class writes carries this tag, so filtering the log by it shows all the
     * reports from this class.
     */
    private static final String TAG = "StatReporter";

    /**
     * Stands alone at 21430, apart from the run of ids that starts at 21501.
     */
    public static final int EVENT_ONLINE_FRIENDS = 21430;
    /**
     * From here to 21510 the ids come in pairs: each odd id is an open and the next even id its
     * close, as in 21501 and 21502. A new pair at 21511 and 21512 keeps that pattern and avoids a
     * clash with an existing value.
     */
    public static final int HONOR_IMAGE_OPEN = 21501;
    public static final int HONOR_IMAGE_CLOSE = 21502;
    public static final int SMS_REJECT_OPEN = 21503;
    public static final int SMS_REJECT_CLOSE = 21504;
    public static final int PLAYER_INFO_OPEN = 21505;
    public static final int PLAYER_INFO_CLOSE = 21506;
    public static final int NOTIFY_REJECT_OPEN = 21507;
    public static final int NOTIFY_REJECT_CLOSE = 21508;
    public static final int PHONE_REJECT_OPEN = 21509;
    public static final int PHONE_REJECT_CLOSE = 21510;

    /**
     * Builds the line from the event name, a space and the arguments as rendered by
     * Arrays.deepToString, which also prints nested arrays element by element. For example,
     * track("reportClick", 3, "tab") logs "reportClick [3, tab]", and an int[] {1, 2} argument
     * shows as [[1, 2]]. With no arguments the array is empty, not null, so the line ends in "
     * []". Only an explicit null array drops the brackets and leaves the bare name.
     */
    private static void track(String event, Object... params) {
        TLog.i(TAG, event + (params == null ? "" : " " + Arrays.deepToString(params)));
    }

    /** Properties for a page event of the given type, to which the caller adds its own fields. */
    public static Properties createProperties(String type) {
        // Properties is a Hashtable, so a null type throws NullPointerException here instead of
        // storing an empty field. A new object is made on each call, so callers can add fields
        // without touching one another's.
        Properties properties = new Properties();
        properties.put("type", type);
        return properties;
    }

    /**
     * Writes the message as given, with no event name and no brackets in front, unlike the lines
     * from track.
     */
    public static void log(String message) {
        TLog.i(TAG, message);
    }

    /** The session token is left out of the log. */
    public static void reportLogin(long loginTime, long reportTime, String userId, String token, String uin, String nickName) {
        // The logged order is loginTime, reportTime, userId, uin, nickName, with the two longs
        // boxed. For example, reportLogin(10, 12, "u", "t", "q", "n") writes "reportLogin [10, 12,
        // u, q, n]".
        track("reportLogin", loginTime, reportTime, userId, uin, nickName);
    }

    /**
     * Each method from here on passes its own argument array straight to track, where it becomes
     * the varargs array itself rather than one nested element, and uses its method name as the
     * event name. For example, endEvent(1, 2) logs "endEvent [1, 2]", and endEvent((Object[])
     * null) logs just "endEvent".
     */
    public static void endEvent(Object... params) { track("endEvent", params); }
    public static void enterRoleServerPage(Object... params) { track("enterRoleServerPage", params); }
    public static void initStats(Object... params) { track("initStats", params); }
    public static void leaveRoleServerPage(Object... params) { track("leaveRoleServerPage", params); }
    /**
     * logChangeMainRole and its Fail and Success forms log under names distinct from the
     * reportChangeMainRole family further down, so a search of the log must use the exact method
     * name.
     */
    public static void logChangeMainRole(Object... params) { track("logChangeMainRole", params); }
    public static void logChangeMainRoleFail(Object... params) { track("logChangeMainRoleFail", params); }
    public static void logChangeMainRoleSuccess(Object... params) { track("logChangeMainRoleSuccess", params); }
    public static void onMomentPersonClick(Object... params) { track("onMomentPersonClick", params); }
    public static void onPageCreate(Object... params) { track("onPageCreate", params); }
    public static void onPageDestroy(Object... params) { track("onPageDestroy", params); }
    public static void onPageShow(Object... params) { track("onPageShow", params); }
    public static void report(Object... params) { track("report", params); }
    public static void reportAccountManage(Object... params) { track("reportAccountManage", params); }
    public static void reportAccountRemoved(Object... params) { track("reportAccountRemoved", params); }
    public static void reportAddRole(Object... params) { track("reportAddRole", params); }
    public static void reportAddRoleFailed(Object... params) { track("reportAddRoleFailed", params); }
    public static void reportAddRoleSuccess(Object... params) { track("reportAddRoleSuccess", params); }
    public static void reportAlarmWebViewClick(Object... params) { track("reportAlarmWebViewClick", params); }
    public static void reportApkInstalled(Object... params) { track("reportApkInstalled", params); }
    public static void reportAvatarClick(Object... params) { track("reportAvatarClick", params); }
    public static void reportAvatarDelete(Object... params) { track("reportAvatarDelete", params); }
    public static void reportAvatarReport(Object... params) { track("reportAvatarReport", params); }
    public static void reportChangeMainRole(Object... params) { track("reportChangeMainRole", params); }
    public static void reportChangeMainRoleFail(Object... params) { track("reportChangeMainRoleFail", params); }
    public static void reportChangeMainRoleSuccess(Object... params) { track("reportChangeMainRoleSuccess", params); }
    public static void reportChatEntry(Object... params) { track("reportChatEntry", params); }
    public static void reportChatRoomEnter(Object... params) { track("reportChatRoomEnter", params); }
    public static void reportClick(Object... params) { track("reportClick", params); }
    public static void reportDayFirstStart(Object... params) { track("reportDayFirstStart", params); }
    public static void reportDayFirstStartDestroy(Object... params) { track("reportDayFirstStartDestroy", params); }
    public static void reportDeleteAccount(Object... params) { track("reportDeleteAccount", params); }
    public static void reportDeleteAccountFail(Object... params) { track("reportDeleteAccountFail", params); }
    public static void reportDeleteAccountSuccess(Object... params) { track("reportDeleteAccountSuccess", params); }
    public static void reportDetailShow(Object... params) { track("reportDetailShow", params); }
    public static void reportDiceSend(Object... params) { track("reportDiceSend", params); }
    /**
     * Fail, Failed and Failure are three separate event names, so lines from one do not match a
     * search for another.
     */
    public static void reportDownloadFail(Object... params) { track("reportDownloadFail", params); }
    public static void reportDownloadFailed(Object... params) { track("reportDownloadFailed", params); }
    public static void reportDownloadFailure(Object... params) { track("reportDownloadFailure", params); }
    public static void reportDownloadStart(Object... params) { track("reportDownloadStart", params); }
    public static void reportDownloadSuccess(Object... params) { track("reportDownloadSuccess", params); }
    public static void reportDrawerClick(Object... params) { track("reportDrawerClick", params); }
    public static void reportDrawerClosed(Object... params) { track("reportDrawerClosed", params); }
    public static void reportDrawerOpened(Object... params) { track("reportDrawerOpened", params); }
    public static void reportEmojiClick(Object... params) { track("reportEmojiClick", params); }
    public static void reportEnter(Object... params) { track("reportEnter", params); }
    public static void reportEnterChatRoom(Object... params) { track("reportEnterChatRoom", params); }
    public static void reportError(Object... params) { track("reportError", params); }
    public static void reportEvent(Object... params) { track("reportEvent", params); }
    public static void reportExit(Object... params) { track("reportExit", params); }
    public static void reportFirstMainOpened(Object... params) { track("reportFirstMainOpened", params); }
    public static void reportFirstStart(Object... params) { track("reportFirstStart", params); }
    public static void reportFirstStartError(Object... params) { track("reportFirstStartError", params); }
    public static void reportGameSwitch(Object... params) { track("reportGameSwitch", params); }
    public static void reportGoodsPay(Object... params) { track("reportGoodsPay", params); }
    public static void reportHeadIconSort(Object... params) { track("reportHeadIconSort", params); }
    public static void reportHeadUploadCancel(Object... params) { track("reportHeadUploadCancel", params); }
    public static void reportHeadUploadSuccess(Object... params) { track("reportHeadUploadSuccess", params); }
    public static void reportHomePage(Object... params) { track("reportHomePage", params); }
    public static void reportInfoClick(Object... params) { track("reportInfoClick", params); }
    public static void reportInfoExposure(Object... params) { track("reportInfoExposure", params); }
    public static void reportInstall(Object... params) { track("reportInstall", params); }
    public static void reportInstallApk(Object... params) { track("reportInstallApk", params); }
    public static void reportInstallError(Object... params) { track("reportInstallError", params); }
    public static void reportInstallStart(Object... params) { track("reportInstallStart", params); }
    public static void reportLogout(Object... params) { track("reportLogout", params); }
    public static void reportMainOpened(Object... params) { track("reportMainOpened", params); }
    public static void reportMessageAvatarClick(Object... params) { track("reportMessageAvatarClick", params); }
    public static void reportNewDayError(Object... params) { track("reportNewDayError", params); }
    public static void reportNewIntent(Object... params) { track("reportNewIntent", params); }
    public static void reportNotificationEventClick(Object... params) { track("reportNotificationEventClick", params); }
    public static void reportOpenDetailClick(Object... params) { track("reportOpenDetailClick", params); }
    public static void reportOpenDialogShow(Object... params) { track("reportOpenDialogShow", params); }
    public static void reportPageEnter(Object... params) { track("reportPageEnter", params); }
    public static void reportPageExit(Object... params) { track("reportPageExit", params); }
    public static void reportPickButtonClick(Object... params) { track("reportPickButtonClick", params); }
    public static void reportPickPageShow(Object... params) { track("reportPickPageShow", params); }
    public static void reportPickRecordClick(Object... params) { track("reportPickRecordClick", params); }
    /**
     * The four Pkg click methods write four event names that differ only in their suffix, so
     * counting every such click means matching all four.
     */
    public static void reportPkgClick(Object... params) { track("reportPkgClick", params); }
    public static void reportPkgClickChatRoom(Object... params) { track("reportPkgClickChatRoom", params); }
    public static void reportPkgClickGroup(Object... params) { track("reportPkgClickGroup", params); }
    public static void reportPkgClickSingle(Object... params) { track("reportPkgClickSingle", params); }
    public static void reportPkgSent(Object... params) { track("reportPkgSent", params); }
    /**
     * Registration success and failure are separate events, and neither line carries a result code
     * unless the caller passes one as an argument.
     */
    public static void reportPushRegisterFail(Object... params) { track("reportPushRegisterFail", params); }
    public static void reportPushRegisterSuccess(Object... params) { track("reportPushRegisterSuccess", params); }
    public static void reportRecordClick(Object... params) { track("reportRecordClick", params); }
    public static void reportRemoveRole(Object... params) { track("reportRemoveRole", params); }
    public static void reportRemoveRoleFailed(Object... params) { track("reportRemoveRoleFailed", params); }
    public static void reportRemoveRoleSuccess(Object... params) { track("reportRemoveRoleSuccess", params); }
    public static void reportResendClick(Object... params) { track("reportResendClick", params); }
    public static void reportRoleShow(Object... params) { track("reportRoleShow", params); }
    public static void reportRoleUploadCancel(Object... params) { track("reportRoleUploadCancel", params); }
    public static void reportRoleUploadSuccess(Object... params) { track("reportRoleUploadSuccess", params); }
    public static void reportRoleView(Object... params) { track("reportRoleView", params); }
    public static void reportScannerClick(Object... params) { track("reportScannerClick", params); }
    public static void reportSelfHomePage(Object... params) { track("reportSelfHomePage", params); }
    public static void reportShare(Object... params) { track("reportShare", params); }
    public static void reportStat(Object... params) { track("reportStat", params); }
    public static void reportStrangerHomePage(Object... params) { track("reportStrangerHomePage", params); }
    public static void reportTabClick(Object... params) { track("reportTabClick", params); }
    public static void reportUpdateClick(Object... params) { track("reportUpdateClick", params); }
    public static void reportUpdateShown(Object... params) { track("reportUpdateShown", params); }
    public static void reportVisit(Object... params) { track("reportVisit", params); }
    public static void reportWatchBattle(Object... params) { track("reportWatchBattle", params); }
    public static void reportZoneClick(Object... params) { track("reportZoneClick", params); }
    /**
     * startEvent and endEvent write separate lines and keep no timing between them, so any pairing
     * has to be done by reading the two lines.
     */
    public static void startEvent(Object... params) { track("startEvent", params); }
}
