/*
 * Plays the video named by the "theVideoPath" extra in full screen, in landscape, with a
 * MediaController. onCreate sets up the window, finds the VideoView, reads the extras and then
 * starts playback.
 */
package com.galvovex.reader.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galvovex.reader.R;

/**
 * 视频播放页面
 * 
 */
public class VideoViewActivity extends BaseActivity {

	private VideoView videoView = null;
	private MediaController ctlr = null;//视频播放控制器
	private Intent intent = null;
	
	private String strUrl = "";
	private String strTitle = "";
	private String strAbstract = "";
	private String strVideoPath = "";
	private String strVideoType = "";//视频类型
	/**
	 * The window features and orientation are requested before super.onCreate and setContentView,
	 * since features must precede content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏头部
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//设置屏幕为横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
        super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		
		//获取上下文容器，参数
		initParams();
		//取得传递过来的参数
		getIntentParams();
		//播放VideoView
		showVideoByVideoView();
	}
	
	// 初始化参数
	private void initParams() {
		instance = this;
		mContext = getApplicationContext();
		videoView = (VideoView)findViewById(R.id.BL_TV_name);		
	}
	
	// 取得传递过来的参数
	private void getIntentParams(){		
		Intent intent = getIntent();    
		// Callers must send extras; getExtras returns null otherwise, and the getString calls
		// below would throw.
		Bundle bundle = intent.getExtras();    
		//取出参数
		strTitle = bundle.getString("theTitle");
		strUrl = bundle.getString("theUrl");			
		strAbstract = bundle.getString("theAbstract");
		// If this extra is missing, the value stays null and Uri.parse in showVideoByVideoView
		// throws.
		strVideoPath = bundle.getString("theVideoPath");			
	}
	
	// 显示VideoView
	private void showVideoByVideoView(){
		//采用VideoView播放
		videoView.setVideoURI(Uri.parse(strVideoPath)); //播放路径
		// The controller and the view are linked both ways: the controller drives the player, and
		// the view shows the controller on touch.
		ctlr= new MediaController(this);   //创建控制器对象
		ctlr.setMediaPlayer(videoView);    //关联控制器对象
		videoView.setMediaController(ctlr); //设置控制器对象
		// Focus lets the view and its controller receive key events.
		videoView.requestFocus();          //获得焦点
		// start may run before the video is prepared; VideoView begins playback once preparation
		// finishes.
		videoView.start();	               //开始视频	
	}
	
}
