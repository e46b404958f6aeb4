/*
 * Plays one lesson video full screen, resuming from a saved position and, for an unfinished
 * lesson, reporting it as finished to the server once a viewing time has passed. onCreate resolves
 * the url, switching to a completed local download when one exists, and loads the saved
 * VideoHistory for that url. It also schedules the finish timer when the lesson is not yet done.
 * The playback position moves from onPause into position and is written to the history row in
 * onDestroy. Leaving goes through exit, which returns the isover flag as the activity result and
 * may ask for confirmation first.
 */
package com.torranor.banktl.activity.videoplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.VideoHistory;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.AlertDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.db.DataBaseHelper;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadRecord;

public class MyVideoActivity extends Activity{

	UniversalVideoView videoView;
	UniversalMediaController mMediaController;
	private DbManager db;
	/**
	 * Saved playback record for url; its time is the position in milliseconds that onPrepared
	 * seeks to and that onDestroy overwrites.
	 */
	private VideoHistory history;
	/**
	 * Last playback position captured in onPause, used by onResume to continue playback and by
	 * onDestroy to persist it.
	 */
	private int position = 0;
	private String url;
	private String title;
	/**
	 * True once the lesson counts as finished, either from the isover extra (default true) or
	 * after a successful finish request; it decides whether exit prompts and what setBackData
	 * reports.
	 */
	private boolean isxuexi;
	/**
	 * Required viewing time in seconds from the time extra, read only when the lesson is not yet
	 * finished.
	 */
	private int studytime;
	private AlertDialog t_dialog;
	private String id = "";
	/**
	 * Set when the finish request reports an expired login, so that onResume repeats the request
	 * after LoginActivity returns.
	 */
	private boolean needrefresh = false;
	private DataBaseHelper mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);
	
		url = getIntent().getExtras().getString("url");
		try{
			title = getIntent().getStringExtra("title");
		}catch(Exception e){
			title ="";
		}
		mDb = DataBaseHelper.getSingleton(this);
		db = x.getDb(Constant.daoConfig);
		isxuexi=getIntent().getBooleanExtra("isover", true);
		// The timer runs for an unfinished lesson whether or not the video is playing. For
		// example, time 90 posts setXuexiOver after 90000 ms, and onDestroy cancels it if the user
		// leaves earlier.
		if(!isxuexi){
			studytime=getIntent().getIntExtra("time", 0);
			id=getIntent().getStringExtra("id");
			handler.postDelayed(runnable, studytime*1000);//学习时间到后标记学完
		}
		// setUrl must run before the history lookup and before setVideoURI, because the saved
		// position, the played source and updateHistory all key on the possibly replaced url.
		setUrl();
		try {
			history=findTime(url);
		} catch (DbException e) {
			e.printStackTrace();
			history=new VideoHistory(url);
		}
		videoView = findViewById(R.id.videoView);
		mMediaController = findViewById(R.id.media_controller);
		mMediaController.setBackLisnter(new UniversalMediaController.BackLisnter() {
			@Override
			public void onclick() {
				exit();
			}
		});
		mMediaController.setTitle(title);
		videoView.setMediaController(mMediaController);

		videoView.setVideoURI(Uri.parse(url));
		videoView.setFullscreen(true);
		videoView.start();
		// Seeking waits for preparation, when getDuration is known; a saved time at or past the
		// end restarts at 0, so a time of 300000 with a duration of 300000 starts over.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {         
            @Override
            public void onPrepared(MediaPlayer mp) {
            	total_duration=videoView.getDuration();
            	if(history.getTime()>=total_duration){//已看完则从头播放
            		videoView.seekTo(0);
            	}else{
            		videoView.seekTo(history.getTime());
            	}
            }
        });
	}

	/**
	 * Video length in milliseconds, filled in onPrepared and only compared against the saved time.
	 */
	private int total_duration;



	/**
	 * Runs on the main thread; runnable is posted to it from onCreate and removed in onDestroy,
	 * and a message with what 0 triggers the same finish request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setXuexiOver();
				break;
			default:
				break;
			}
		};
	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			setXuexiOver();
		}
	};

	private void setUrl(){
		// Only a record whose flag is COMPLETED switches to the local file; any other download state
		// keeps streaming from the original url.
		if(mDb.recordExists(url)){
			DownloadRecord downloadRecord=mDb.readSingleRecord(url);
			//下载完成,改用本地文件播放
			if(downloadRecord.getFlag()==DownloadFlag.COMPLETED){
				url=RxDownload.getInstance().context(this).getRealFiles(downloadRecord.getSaveName(),downloadRecord.getSavePath())[0].getAbsolutePath();
			}
		}
	}
	
	/**
	 * Returns the first stored history row for url, or a new VideoHistory for url when the query
	 * gives null or no rows.
	 */
	private VideoHistory findTime(String url) throws DbException {
        return getHistory(url) != null ? (getHistory(url).size() == 0?new VideoHistory(url):getHistory(url).get(0)) : new VideoHistory(url);
    }

	
	
	
	/**
	 * Posts the token from the user_token preference together with the lesson id. A success code
	 * sets isxuexi so that exit no longer prompts, and an expired-login code opens LoginActivity
	 * and sets needrefresh for a retry in onResume. Other codes, JSON errors and network failures
	 * leave the state unchanged.
	 */
	private void setXuexiOver(){
		RequestParams params = new RequestParams("https://school.example/app/index.php?c=Kecheng&a=setxuexifileoverAction");
		params.addParameter("token", SP.getParam(MyVideoActivity.this, "user_token", "").toString());
		params.addParameter("id", id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if(code.equals(Constant.REQUEST_SUCCESS_CODE)){
						isxuexi=true;				
					}else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
						needrefresh=true;
						startActivity(new Intent(MyVideoActivity.this, LoginActivity.class));
					}else if(code.equals(Constant.REQUEST_ERROR_CODE)){
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
	private List<VideoHistory> getHistory(String url) throws DbException {
		WhereBuilder b = WhereBuilder.b();
        b.and("url", "=", url);
        return db.selector(VideoHistory.class).where(b).findAll() == null ? null : db.selector(VideoHistory.class).where(b).findAll();
    }
	
	 /**
	  * Deletes every row for url before saving, which leaves one history row per url.
	  */
	 private void updateHistory() throws DbException {
	        WhereBuilder b = WhereBuilder.b();
	        b.and("url", "=", url);
	        db.delete(VideoHistory.class, b);
	        db.save(history);
	    }
	

	@Override
	protected void onResume() {
		super.onResume();
		// Continues from the position saved in onPause when the player is not already playing; on
		// the first resume, position is still 0.
		if(!videoView.isPlaying()){
			videoView.seekTo(position);
			videoView.start();
		}
		// Retries the finish request once after returning from LoginActivity, then clears the flag
		// so later resumes do not repeat it.
		if(needrefresh){
			setXuexiOver();
			needrefresh=false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		position = videoView.getCurrentPosition();
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the position from the last onPause, then cancels the pending timer so that
		// setXuexiOver cannot be posted after the activity is gone.
		history.setTime(position);
		try {
			updateHistory();
		} catch (DbException e) {
			e.printStackTrace();
		}
		handler.removeCallbacks(runnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed through exit, so the result and confirmation
		// rules apply to it as well as to the controller's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * When offline, the activity finishes at once with the current flag; when online, an
	 * unfinished lesson first shows the confirmation dialog.
	 */
	private void exit(){
		if(AppUtil.isNetworkAvailable(this)){
			if(isxuexi){
				setBackData();
				finish();
			}else{
				showAlertDialog();
			}
		}else{
			setBackData();
			finish();
		}
	}
	
	private void setBackData(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("isover", isxuexi);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// The caller reads the "isover" extra to learn whether the lesson is now finished.
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * Builds the dialog only when none exists. The dismiss listener clears the reference so the
	 * next call builds a fresh dialog, and confirming returns the result and finishes.
	 */
	private void showAlertDialog() {
        if(t_dialog==null){
        	t_dialog =new AlertDialog(this);
			t_dialog.setTitle("掐指一算你还没学完,确定退出吗?");
			t_dialog.setPositiveClickListener(new AlertDialog.onPositiveClickListener() {
				@Override
				public void onPositiveClick() {
					closeDialog();
					setBackData();
					finish();
				}
			});
			t_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					t_dialog =null;
				}
			});
			t_dialog.setNegativeClickListener(new AlertDialog.onNegativeClickListener() {
				@Override
				public void onNegativeClick() {
					closeDialog();
				}
			});
        }
        t_dialog.show();
	}
	
	/**
	 * Dismisses through superDismiss only when the dialog's context is still valid and the dialog
	 * is showing, then always drops the reference.
	 */
	private void closeDialog() {
		if(t_dialog.isContextValid()){
			if(t_dialog!=null&&t_dialog.isShowing()){
				t_dialog.superDismiss();
			}
		}
		t_dialog=null;
	}
}
