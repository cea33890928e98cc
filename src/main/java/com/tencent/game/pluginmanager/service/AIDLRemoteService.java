/*
 * Runs an Android bound service whose AIDL stub lets a game-side SDK report game state, game
 * start, in-game events, heartbeats, SDK initialisation and permission requests. Each binder
 * method updates flags and timestamps on the application's shared game context and normalises the
 * game id with formatEventKey. It then posts the matching EventHandler call to the main thread,
 * and in debug mode also posts a toast. onCreate reflectively builds the handler for the device's
 * API level and registers a connectivity receiver; onDestroy tears both down. notifyGameState
 * stores openId, which notifyGameStart later broadcasts.
 */
package com.tencent.game.pluginmanager.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.gamesdk.plugin.aidl.IGameStateService;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.event.BaseEventHandler;
import com.tencent.game.pluginmanager.event.EventHandler;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.utils.NetworkUtil;

/**
 * Aidl接口服务 接受游戏事件通知<br>
 * 加载游戏插件在{@link GameEventHandler}
 */
public class AIDLRemoteService extends Service
{
	/**
	 * 日志tag
	 */
	private static final String TAG = "AidlRemoteService";
	/**
	 * 运行中的service
	 */
	public static Service										runningService			= null;
	/**
	 * Fully qualified class names that createEventHandler loads with Class.forName; onCreate picks
	 * one by SDK level.
	 */
	private static final String									PLUGIN_EVENT_HANDLER_V18_CLASS	= "com.tencent.game.pluginmanager.event.GameEventHandlerV18";
	private static final String PLUGIN_EVENT_HANDLER_V21_CLASS = "com.tencent.game.pluginmanager.event.GameEventHandlerV21";
	private static final String PLUGIN_EVENT_HANDLER_CLASS    = "com.tencent.game.pluginmanager.event.GameEventHandler";

	/**
	 * toast提示
	 */
	private Handler												toastHandler;

	/**
	 * Bound to the main looper, so every EventHandler callback runs on the main thread rather than
	 * on the binder thread that received the call.
	 */
	private Handler												mainHandler;

	/**
	 * Written only by notifyGameState; read on the main thread when notifyGameStart's runnable
	 * sends the openid broadcast, so it holds whatever the latest state call delivered, or null
	 * before any.
	 */
	private String												openId;

	/**
	 * Null when reflective creation failed; every binder method then logs and returns without
	 * dispatching.
	 */
	private EventHandler										eventHandler;

	private MainApplication									mainApplication;

	private NetworkBroadcastReceiver							networkReceiver;

	/**
	 * AIDL calls arrive on binder threads; each method catches Throwable and reports it so no
	 * exception reaches the remote caller. Exceptions inside the posted runnables are not covered,
	 * because those run later on the main thread.
	 */
	private IGameStateService.Stub binder = new IGameStateService.Stub()
	{

		@Override
		public void notifyGameState(final String gameId, final String openId, final boolean inGame)
		{
			try
			{
				// Stored before the handler null check, so the id is kept even when no handler
				// exists.
				AIDLRemoteService.this.openId = openId;
				mainApplication.gGameContext.inGame = inGame;
				// The timestamp only moves forward on inGame true; a false report keeps the time
				// of the last true one. For example, true at 1000 and then false at 5000 leaves
				// inGameTime at 1000.
				mainApplication.gGameContext.inGameTime = inGame ? System.currentTimeMillis(): mainApplication.gGameContext.inGameTime;
				// Computed here and captured as final so the posted runnable uses the normalised
				// key.
				final String formatEventKey = BaseEventHandler.formatEventKey(gameId);
				TLog.i(TAG, "notifyGameState , gameid:" + gameId + ", validGameId:" + formatEventKey + "\n\t, openId:" + openId
						+ ", inGame:" + inGame + ", " + ProcessUtil.describeCurrentThread());

				if (eventHandler == null)
				{
					TLog.w(TAG, "enablePlugin:true, eventhandler:" + eventHandler);
					return;
				}

				mainHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						eventHandler.onGameState(formatEventKey, inGame);
					}
				});
				if (AppConfig.debugMode)
				{
					toastHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "inGame:" + inGame, Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
			catch (Throwable e)
			{
				StatReporter.reportException(TAG, e);
			}
			TLog.i(TAG, "notifyGameState call end");
		}

		@Override
		public void notifyGameStart(final String gameId, final String playersInfo)
		{
			try
			{
				final String formatEventKey = BaseEventHandler.formatEventKey(gameId);
				TLog.i(TAG, "notifyGameStart, gameid:" + gameId + ", validGameId:" + formatEventKey + "\n\t, playersInfo:"
						+ playersInfo + ", " + ProcessUtil.describeCurrentThread());

				if (eventHandler == null)
				{
					TLog.w(TAG, "eventhandler:" + eventHandler);
					return;
				}

				mainHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						// 发送openid
						sendOpenIdBroadcast(openId);
						eventHandler.onGameStart(formatEventKey, playersInfo);
					}
				});

				if (AppConfig.debugMode)
				{
					toastHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "playersInfo:" + playersInfo, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			}
			catch (Throwable e)
			{
				StatReporter.reportException(TAG, e);
			}
			TLog.i(TAG, "notifyGameStart call end");
		}

		@Override
		public void notifyGameEvent(final String gameId, final String openId, final String eventName)
		{
			// Any event implies the player is in game. These two writes sit outside the try block,
			// so a failure here is not reported through StatReporter.
			mainApplication.gGameContext.inGame = true;
			mainApplication.gGameContext.inGameTime = System.currentTimeMillis();
			try
			{
				// Unlike notifyGameState, the openId argument here is only logged and forwarded,
				// not stored in the field.
				final String formatEventKey = BaseEventHandler.formatEventKey(gameId);
				TLog.i(TAG,
						"notifyGameEvent:" + eventName + " , gameid:" + gameId + ", validGameId:" + formatEventKey
								+ "\n\t, openId:" + openId + ", " + ProcessUtil.describeCurrentThread());

				if (eventHandler == null)
				{
					TLog.w(TAG, "eventhandler:" + eventHandler);
					return;
				}
				mainHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						eventHandler.onGameEvent(formatEventKey, openId, eventName);
					}
				});
				if (AppConfig.debugMode)
				{
					toastHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(),
									"gameEvent:" + eventName + "_" + System.currentTimeMillis(), Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			}
			catch (Throwable e)
			{
				StatReporter.reportException(TAG, e);
			}
			TLog.i(TAG, "notifyGameEvent call end");

		}

		@Override
		public void broadcastHeartbeat(final String gameId, final String openId, final boolean inGame)
		{
			try
			{
				mainApplication.gGameContext.inGame = inGame;
				// Same timestamp rule as notifyGameState: only a true heartbeat refreshes
				// inGameTime.
				mainApplication.gGameContext.inGameTime = inGame ? System.currentTimeMillis() : mainApplication.gGameContext.inGameTime;
				final String validGameId = BaseEventHandler.formatEventKey(gameId);
				TLog.i(TAG, "broadcastHeartBeat, gameid:" + gameId + ", validGameId:" + validGameId + "\n\t, openId:"
						+ openId + ", inGame:" + inGame + ", " + ProcessUtil.describeCurrentThread());

				if (eventHandler == null)
				{
					TLog.w(TAG, "enablePlugin:true, eventhandler:" + eventHandler);
					return;
				}
				mainHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						eventHandler.onGameHeartbeat(validGameId, inGame);
					}
				});
				if (AppConfig.debugMode)
				{
					toastHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "broadcastHeartbeat", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
			catch (Throwable e)
			{
				StatReporter.reportException(TAG, e);
			}
			TLog.i(TAG, "broadcastHeartbeat call end");

		}

		@Override
		public void sdkInited()
		{
			try
			{
				// Recorded before the handler check, so the init time is kept even when no handler
				// could be created.
				mainApplication.gGameContext.sdkInitTime = System.currentTimeMillis();
				TLog.i(TAG, "sdkInited , calling app:" + ProcessUtil.getCallingPackageName() + ", "
						+ ProcessUtil.describeCurrentThread());

				if (eventHandler == null)
				{
					TLog.w(TAG, "enablePlugin:true, eventhandler:" + eventHandler);
					return;
				}
				mainHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						eventHandler.start();
					}
				});
				if (AppConfig.debugMode)
				{
					toastHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "sdkInited", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
			catch (Throwable e)
			{
				StatReporter.reportException(TAG, e);
			}
			TLog.i(TAG, "sdkInited call end");
		}

		@Override
		public void reqPermission()
		{
			try
			{
				TLog.i(TAG, "reqPermission , calling app:" + ProcessUtil.getCallingPackageName() + ", "
						+ ProcessUtil.describeCurrentThread());

				if (eventHandler == null)
				{
					TLog.w(TAG, "enablePlugin:true, eventhandler:" + eventHandler);
					return;
				}
				else
				{
					mainHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							// A permission request from the SDK is turned into a capture start on
							// the main thread.
							eventHandler.startCapture();
						}
					});
					if (AppConfig.debugMode)
					{
						toastHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(getApplicationContext(), "reqPermission", Toast.LENGTH_SHORT).show();
							}
						});
					}

				}

			}
			catch (Throwable e)
			{
				StatReporter.reportException(TAG, e);
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		mainApplication = MainApplication.getMainApplication();
		toastHandler = new Handler();
		mainHandler = new Handler(Looper.getMainLooper());
		registerNetworkReceiver();
		TLog.i(TAG, "onCreate, calling app:" + ProcessUtil.getCallingPackageName() + ", "
				+ ProcessUtil.describeCurrentThread() + ", enablePlugin:true");

		runningService = AIDLRemoteService.this;
		final long start = System.currentTimeMillis();
		final int version = Build.VERSION.SDK_INT;
		// Example: SDK 19 fails the first test and passes the second, so it loads the V18 class.
		// Below 18 it falls back to the base class, and 21 and above use V21.
		if(21 <= version){
			eventHandler = createEventHandler(PLUGIN_EVENT_HANDLER_V21_CLASS);
		}else if (18 <= version)
		{
			eventHandler = createEventHandler(PLUGIN_EVENT_HANDLER_V18_CLASS);
		}
		else
		{
			eventHandler = createEventHandler(PLUGIN_EVENT_HANDLER_CLASS);
		}
		TLog.i(TAG, "oncreate takes:" + (System.currentTimeMillis() - start)
				+ ", gEventHandler:" + eventHandler + ", init times:");
	}

	/**
	 * Needs an accessible no-argument constructor and a class implementing EventHandler. A missing
	 * class, failed construction or wrong type is caught, logged, and returns null.
	 */
	private EventHandler createEventHandler(String cls)
	{
		EventHandler ret = null;
		try
		{
			Class<?> clazz = Class.forName(cls);
			ret = (EventHandler) clazz.newInstance();
		}
		catch (Exception e)
		{
			TLog.e(TAG, "", e);
		}
		return ret;
	}

	/**
	 * setPackage limits delivery to receivers inside this app; listeners read the id from the
	 * "open_id" extra of this action.
	 */
	private void sendOpenIdBroadcast(String openId)
	{
		Intent openIdBroadcast = new Intent();
		openIdBroadcast.setPackage(getPackageName());
		openIdBroadcast.setAction("com.tencent.gamehelper.notify");
		openIdBroadcast.putExtra("open_id", openId);
		TLog.i(TAG, "notifyGameOpenId openid:" + openId);
		sendBroadcast(openIdBroadcast);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		TLog.i(TAG, "onBind, calling app:" + ProcessUtil.getCallingPackageName() + ", "
				+ ProcessUtil.describeCurrentThread());
		// Every client gets the same stub instance, so all callers share one eventHandler and one
		// openId.
		return binder;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (eventHandler != null)
		{
			// Called directly on the lifecycle thread instead of through mainHandler. It runs only
			// when a handler was created.
			eventHandler.onGameDestroy();
		}
		unregisterNetworkReceiver();
		// Cleared only when the static still points at this instance, so a newer instance's
		// reference is left in place.
		if (runningService == AIDLRemoteService.this)
		{
			runningService = null;
		}
		TLog.i(TAG, "AidlRemoteService onDestroy");
		
	}
	
	private void registerNetworkReceiver()
	{
		try {
			// The field is assigned before registering, so if registerReceiver throws, the field
			// is still set. The later unregisterReceiver failure is then caught in
			// unregisterNetworkReceiver.
			networkReceiver = new NetworkBroadcastReceiver();
			final IntentFilter intentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(networkReceiver, intentFilter);
		} catch (Throwable e) {
			TLog.e(TAG, "", e);
		}
	}

	private void unregisterNetworkReceiver()
	{
		try {
			if (networkReceiver != null) {
				unregisterReceiver(networkReceiver);
			}
		} catch (Throwable e) {
			TLog.e(TAG, "", e);
		}
	}
	
	/**
	 * Static, so it holds no reference to the service. It only logs when Wi-Fi is connected and
	 * changes no state.
	 */
	protected static class NetworkBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();

			// The filter built in registerNetworkReceiver only delivers this action, so the check
			// passes for that registration.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetworkUtil.isWifiConnected(context)) { // 网络可用
					TLog.d(TAG, "wifi networkenable");
				}
			}
		}

	}
	
}
