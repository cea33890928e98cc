/*
 * Shows an alarm reminder as a dialog-styled activity built from intent extras, vibrating and
 * looping the default alarm sound until it finishes. For repeat types 1 and 2 it first checks the
 * deadline; if that passed ten or more minutes ago, it reschedules through AlarmUtil and closes
 * without showing anything. The right button sets a new alarm ten minutes ahead, and the left one
 * opens the reminder URL when one is present. finish stops vibration and playback, and leaving
 * through onUserLeaveHint also finishes.
 */
package com.tencent.gamehelper.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.WebJumpUtil;

public class DialogActivity extends Activity{

	private Context context = null;
	private String title = null;
	private String content = null;
	
	private String url = null;
	
	private Vibrator vibrator = null;
	private MediaPlayer mediaPlayer = null;
   
	private int gameId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		if (intent != null) {
			final int repeatType;

			context = this;
			title = intent.getStringExtra("remindTitle");
			content = intent.getStringExtra("remindContent");
			url = intent.getStringExtra("remindUrl");
			gameId = intent.getIntExtra("gameId",0);
			repeatType = intent.getIntExtra("repeatType", 0);
			
			if(repeatType ==1 || repeatType == 2){
				long deadline = intent.getLongExtra("deadline", 0);
				// 10 * 60 * 1000 is ten minutes in milliseconds; a missing deadline extra defaults
				// to 0, which any current time exceeds.
				if(System.currentTimeMillis() >= deadline + 10 * 60 * 1000){
					//超过10分钟
					long alarmId = 0;
					try{
						// The alarm id is carried in the intent's type string; when that is absent
						// or not a number, 0 is passed on.
						alarmId = Long.valueOf(intent.getType());
					}catch (Exception e) {
					}
					AlarmUtil.resetAlarm(this, alarmId, 0, 0, repeatType, true);
					finish();
					return;
				}
			}

			// Window features must be requested before setContentView.
			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.dialog_alarm_clock);

			((TextView)findViewById(R.id.dialog_title)).setText(title);
			((TextView)findViewById(R.id.content)).setText(content);
			
			Button rightButton = (Button) findViewById(R.id.right_btn);
			rightButton.setText(R.string.bt_next_10_minutes);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlarmUtil.setAlarm(DialogActivity.this, System.currentTimeMillis() + 10 * 60 * 1000, 
						title, content, url, gameId);
					finish();
				}
			});
			
			Button leftButton = (Button) findViewById(R.id.left_btn);
			// The label resource depends on whether a URL was supplied.
			leftButton.setText(TextUtils.isEmpty(url) ? R.string.bt_i_know : R.string.bt_go);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(url)){
						WebJumpUtil.openUrl(context, url, "", gameId, true, false, 0, 0, false, "0", true, true);
					}
					finish();
				}
			});

			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    // Pattern {1000,1000} with repeat index 0 waits one second and vibrates for one
		    // second, repeating until finish cancels it.
		    vibrator.vibrate(new long[]{1000,1000}, 0);
			
			// Any failure to load or start the alarm sound is ignored, leaving vibration only.
			try {
				mediaPlayer = new MediaPlayer();
				Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				mediaPlayer.setDataSource(this, alert );
				mediaPlayer.setAudioStreamType( AudioManager.STREAM_RING );
				mediaPlayer.setLooping( true );
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
			}
		}else{
			finish();
		}
	}
	
	@Override
	public void finish(){
		// finish can run before onCreate reaches these fields, as on the early-deadline path, so
		// both are null-checked.
		if(vibrator !=null){
			try {
				vibrator.cancel();
			} catch (Exception e) {
			}
		}
		
		if(mediaPlayer!=null){
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			// release runs even if stop failed, and the field is cleared so a second finish does
			// not release again.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.finish();
	}
	
	@Override
	public void onUserLeaveHint() {
		// Leaving by user action, such as pressing Home, closes the reminder, which also stops the
		// sound and vibration.
		finish();
	}
}
