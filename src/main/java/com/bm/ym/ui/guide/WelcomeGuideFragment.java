/*
 * Builds one guide page by filling its view background with the given image. On the final page it
 * also shows a button that opens the main screen when a user is stored, or login otherwise, and
 * then finishes the host activity.
 */
package com.bm.ym.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bm.ym.R;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.app.MyApp;
import com.bm.ym.ui.main.activity.LoginActivity;
import com.bm.ym.ui.main.activity.MainActivity;

public class WelcomeGuideFragment extends Fragment {
	private int resID;
	private boolean isEnd;

	/**
	 * These values live only in fields, so they must be set before onCreateView runs.
	 */
	public void setWelcomeGuideFragment(int res,boolean isEnd) {
		this.resID = res;
		this.isEnd = isEnd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mView = inflater.inflate(R.layout.fg_welcome, null);
		// A resource id of 0 leaves the layout's own background.
		if(resID != 0){
			mView.setBackgroundResource(resID);
		}
		
		if (isEnd) {
			Button tv = mView.findViewById(R.id.tv_welcome);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUserInfo.getUser(MyApp.getInstance()) != null){
						startActivity(new Intent(getActivity(), MainActivity.class));
					}else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
					getActivity().finish();
				}
			});
		}
		
		return mView;
	}

}
