/*
 * Shows one shared, non-cancelable loading dialog with a rotating image and hides it on request or
 * after ten seconds. show builds the dialog on demand, records the show time and posts a delayed
 * message. The handler hides the dialog only if it is still showing and at least
 * DIALOG_MAX_DURATION has passed since the latest show. hideLoading dismisses the dialog and drops
 * it, so the next show builds a new one with the context it is given.
 */
package com.rentetor.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingDialog{

	private static final int DIALOG_MAX_DURATION = 10 * 1000;

	private static Dialog m_dialog;
	private static long startTimestap = 0;
	
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For example, shown at 0 s, hidden, and shown again at 5 s: the first message at 10 s
			// sees a delta of 5 s and leaves the dialog up, and the second message at 15 s hides
			// it.
			long deltaTime = System.currentTimeMillis() - startTimestap;
			if(m_dialog!=null && m_dialog.isShowing() && deltaTime >= DIALOG_MAX_DURATION){
				hideLoading();
			}
		}
	};

	public static void show(Context context) {
		if (m_dialog == null) {
			m_dialog = creatDialog(context);
		}
		
		try{
			if (!m_dialog.isShowing()) {
				m_dialog.show();
				startTimestap = System.currentTimeMillis();
				mHandler.sendMessageDelayed(new Message(), DIALOG_MAX_DURATION);
			}
		}catch(Exception e){
			hideLoading();
		}
	}
	
	public static void hideLoading(){
		if (m_dialog != null) {
			m_dialog.dismiss();
			m_dialog = null;
		}
	}

	private static Dialog creatDialog(Context context) {
		Dialog d = null;
		// A null context yields null. show's try block then catches the failing call, and no
		// dialog is kept.
		if (context != null) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(ResourceUtil.getLayoutId(context, "ddl_loading"), null);
			final RelativeLayout layout = v.findViewById(ResourceUtil.getId(context,"ddl_loading_layout"));
			final ImageView iv = v.findViewById(ResourceUtil.getId(context,"ddl_loading_img"));
			// 加载动画
			Animation rotateAnimation = AnimationUtils.loadAnimation(context,
					ResourceUtil.getAnimId(context,"loading_animation"));
			
			d = new Dialog(context, ResourceUtil.getStyleId(context, "loading_dialog"));
			d.setCancelable(false);
			// The inner layout found by id becomes the content view, filling the dialog in both
			// directions.
			d.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			iv.startAnimation(rotateAnimation);
		}

		return d;
	}

}
