/*
 * Plays a video from the url extra with a media controller, starting full screen and switching to
 * a half-screen view. The fullscreen flag follows the view's onScaleChange callback, and both the
 * controller's back button and the system back key read it. A press in full screen leaves full
 * screen, and a press in half-screen finishes the activity. The position is kept only across pause
 * and resume and is not stored anywhere.
 */
package com.torranor.banktl.activity.videoplay;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.torranor.banktl.R;

public class VideoPlayActivity extends Activity{

	UniversalVideoView videoPlayView;
	UniversalMediaController mMediaController;
	private int position = 0;
	private String url;
	/**
	 * Mirrors the view's scale state; it starts true because onCreate calls setFullscreen(true).
	 */
	private boolean fullscreen=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		///////hidden top bottom bar and to fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tl_video_play_activity);
		url = getIntent().getExtras().getString("url");
		videoPlayView = findViewById(R.id.videoPlayView);
		mMediaController = findViewById(R.id.media_play_controller);
		mMediaController.setBackLisnter(new UniversalMediaController.BackLisnter() {
			@Override
			public void onclick() {
				if(fullscreen){//全屏状态
					videoPlayView.setFullscreen(false);
				}else{//半屏状态回退
					finish();
				}
			}
		});
		videoPlayView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {

			@Override
			public void onScaleChange(boolean isFullscreen) {
				// Keeping this flag in step with the view is what lets both back paths choose
				// between shrinking and finishing.
				fullscreen=isFullscreen;//设置全屏或者半屏
			}

			@Override
			public void onPause(MediaPlayer mediaPlayer) { // 视频暂停回调
			}

			@Override
			public void onStart(MediaPlayer mediaPlayer) { // 视频开始/继续播放回调

			}

			@Override
			public void onBufferingStart(MediaPlayer mediaPlayer) { // 视频开始缓冲回调

			}

			@Override
			public void onBufferingEnd(MediaPlayer mediaPlayer) { // 视频缓冲结束回调

			}
		});
		mMediaController.setTitle("");
		videoPlayView.setMediaController(mMediaController);

		videoPlayView.setVideoURI(Uri.parse(url));
		videoPlayView.setFullscreen(true);//初始为全屏
		videoPlayView.start();

	}
	
	

	


	@Override
	protected void onResume() {
		super.onResume();
		// Resumes from the position captured in onPause when the player is not already playing.
		if(!videoPlayView.isPlaying()){
			videoPlayView.seekTo(position);
			videoPlayView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		position = videoPlayView.getCurrentPosition();
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		/**
		 * 以下为设置全屏和半屏模式
		 */
		if(videoPlayView != null) {
			if(fullscreen){
				videoPlayView.setFullscreen(false);
			}else{
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}


}
