/*
 * Start screen that shows a cover image for three seconds. It then either opens the main or login
 * screen or, on first launch, reveals a three-page guide pager and records that the guide was
 * shown. The delayed HIDE_COVER message goes through a WelcomeHandler that reaches the activity by
 * soft reference. onDestroy removes that message so a closed screen does not navigate. The last
 * guide page carries the button that leaves this screen.
 */
package com.bm.ym.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bm.ym.R;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.util.FileSharedUtil;
import com.bm.ym.ui.base.adapter.ViewPageAdapter;
import com.bm.ym.ui.main.activity.LoginActivity;
import com.bm.ym.ui.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends FragmentActivity {
	public static final String KEY_FIRST_LAUNCH = "first_launch";		//是否第一次
	private static final int HIDE_COVER = 1000;
	private int[] guideRes = {R.mipmap.guider_01,R.mipmap.guider_02,R.mipmap.guider_03};
	private ImageView iv_welcome;

	private List<Fragment> mListFragment;
	private ViewPageAdapter mPgAdapter;
	private ViewPager mViewPager;
	private int mPosition;
	private boolean isFirstLaunch;

	private WelcomeHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_welcome);
		mListFragment = new ArrayList<Fragment>();
		handler = new WelcomeHandler(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 封面时退出：不再打开首页或登录
		handler.removeMessages(HIDE_COVER);
	}

	public void init(){
		mViewPager = findViewById(R.id.vp_guide);
		iv_welcome = findViewById(R.id.iv_welcome);
		// The value defaults to true, so with nothing stored the launch counts as the first one.
		isFirstLaunch = (boolean) FileSharedUtil.get(this, KEY_FIRST_LAUNCH, true);
		if (isFirstLaunch) {
			initGuideVP();
		}
		// 3 * 1000 ms is 3 s. The pager's adapter is attached only when this message fires.
		handler.sendEmptyMessageDelayed(HIDE_COVER,3 * 1000);
	}
	/**
	 * 初始化ViewPager
	 */
	private void initGuideVP() {
		// Only the last page, index 2 of the three images, gets isEnd true and with it the exit
		// button.
		for (int i = 0; i < guideRes.length; i++) {
			if (i == guideRes.length -1) {
				WelcomeGuideFragment guideFragment = new WelcomeGuideFragment();
				guideFragment.setWelcomeGuideFragment(guideRes[i],true);
				mListFragment.add(guideFragment);
			}else{
				WelcomeGuideFragment guideFragment = new WelcomeGuideFragment();
				guideFragment.setWelcomeGuideFragment(guideRes[i],false);
				mListFragment.add(guideFragment);
			}
		}
		mPgAdapter = new ViewPageAdapter(getSupportFragmentManager(), mListFragment);

		// A limit equal to the page count keeps all guide pages alive, so none is recreated while
		// swiping.
		mViewPager.setOffscreenPageLimit(mListFragment.size());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	/**
	 * A stored user opens the main screen and no user opens login. finish removes the welcome
	 * screen from the back stack.
	 */
	public void goToMain() {
		if (AppUserInfo.getUser(MyApp.getInstance()) != null){
			startActivity(new Intent(this, MainActivity.class));
		}else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
	static class WelcomeHandler extends BaseHandler<WelcomeActivity> {
		public WelcomeHandler(WelcomeActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(WelcomeActivity activity, Message msg) {
			switch (msg.what) {
				//隐藏封面
				case HIDE_COVER:
					// The flag is written false only here, after the guide appears. Leaving during
					// the cover therefore shows the guide again on the next launch.
					if(activity.isFirstLaunch){
						activity.iv_welcome.setVisibility(View.GONE);
						activity.mViewPager.setAdapter(activity.mPgAdapter);
						FileSharedUtil.put(activity, KEY_FIRST_LAUNCH, false);//更改为非第一次登录
					}else{
						activity.goToMain();
					}
					break;
				default:
					break;
			}
		}

	}

}
