/*
 * Shows the floating button as a popup holding a 50dp image and turns raw touches into drags, taps
 * and edge snaps. A move past the threshold makes the popup follow the finger and posts
 * MESSAGE_MOVE. A release after a drag snaps to the nearer side and posts MESSAGE_TO_LEFT or
 * MESSAGE_TO_RIGHT, while a release without one calls the stored listener. setHandler must be
 * called before any touch.
 */
package com.rentetor.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rentetor.sdk.util.ResourceUtil;

@SuppressLint("ClickableViewAccessibility")
public class FloatWindowView extends PopupWindow implements View.OnTouchListener,View.OnClickListener
{
	/** 判定为拖动的最小移动距离 */
	private final int MIN_MOVE_DISTANCE = 20;
	/**
	 * Screen size is read once, when the view is built, and drives the snapping in updatePosition.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private int mCurrentInScreenX;
	private int mCurrentInScreenY;

	private int mDownInScreenX;
	private int mDownInScreenY;

	/**
	 * Package-visible stored top-left of the popup, read by the manager to place the menu bar.
	 */
	Point point = new Point();

	private Handler handler;
	private Context context;

	private final LinearLayout popupView;
	private Runnable callback;

	private View.OnClickListener mOnClickListener;

	private ImageView imageView;

	public FloatWindowView(Context context) 
	{

		super();
		
		this.context = context;

		mScreenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		popupView = new LinearLayout(context);
		popupView.setLayoutParams(params);
		popupView.setOnTouchListener(this);

		imageView = new ImageView(context);
		imageView.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
		
		LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(dip2px(context,50), dip2px(context,50));
		imageView.setLayoutParams(imageLayout);

		popupView.addView(imageView);
		// The int overload of setAlpha takes 0 to 255, so 200 leaves the icon slightly
		// see-through.
		imageView.setAlpha(200);
		
		setContentView(popupView);
		
	}
	
	public static int dip2px(Context context, float dpValue) 
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private boolean isMoved() 
	{
		// Distance is measured from the down point, strictly over 20 px on either axis, so a drag
		// that ends within 20 px of where it began counts as a tap.
		if (Math.abs(mDownInScreenX - mCurrentInScreenX) > MIN_MOVE_DISTANCE || Math.abs(mDownInScreenY - mCurrentInScreenY) > MIN_MOVE_DISTANCE) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}

	public void setHandler(Handler handler) 
	{
		this.handler = handler;
	}

	@Override
	public void setContentView(View contentView) 
	{
		if (contentView != null) 
		{
			super.setContentView(contentView);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		mCurrentInScreenX = (int) event.getRawX();
		mCurrentInScreenY = (int) event.getRawY();
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				mDownInScreenX = (int) event.getRawX();
				mDownInScreenY = (int) event.getRawY();

				if(callback!=null)
					handler.removeCallbacks(callback);

				break;
			case MotionEvent.ACTION_MOVE:
				if (isMoved()) 
				{
					mCurrentInScreenX = (int) event.getRawX();
					mCurrentInScreenY = (int) event.getRawY();
					updateViewPosition();

					handler.sendEmptyMessage(FloatWindowManager.MESSAGE_MOVE);

					if (imageView.getVisibility() == View.VISIBLE) 
					{
						imageView.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isMoved()) 
				{
					updatePosition();
				} 
				else 
				{
					if (mOnClickListener != null) 
					{
						mOnClickListener.onClick(imageView);
					}
				}
				break;
		}
		// Returning true consumes every event, so tap detection here replaces the view's own click
		// handling.
		return true;
	}

	private void updatePosition() 
	{
		point.x = mCurrentInScreenX;
		point.y = mCurrentInScreenY;
		
		// Snap example with a screen 1080 wide and a popup 120 wide: x 400 goes to 0 and left,
		// while x 700 goes to 1080 - 60 = 1020, half past the right edge, and right.
		if (point.x < mScreenWidth / 2) 
		{
			point.x = 0;
			handler.sendEmptyMessage(FloatWindowManager.MESSAGE_TO_LEFT);
		} 
		else 
		{
			point.x = mScreenWidth - this.getWidth() / 2;
			handler.sendEmptyMessage(FloatWindowManager.MESSAGE_TO_RIGHT);
		}
		
		// Y is clamped only past the lower half-height: with a screen 1920 high and a popup 120
		// high, y 1880 becomes 1800, while y 1850 stays.
		if(point.y > mScreenHeight-this.getHeight()/2)
		{
			point.y = mScreenHeight-this.getHeight();
		}

		// -1 keeps the current width and height.
		this.update(point.x, point.y, -1, -1, true);
	}

	private void updateViewPosition() 
	{
		// The popup's top-left jumps to the finger point itself, not offset by where the button
		// was grabbed.
		point.x = mCurrentInScreenX;
		point.y = mCurrentInScreenY;

		this.update(point.x, point.y, -1, -1, true);
	}

	public void setOnClickListener(View.OnClickListener l) 
	{
		mOnClickListener = l;
	}

	public void setBackgroundResource(int resid) 
	{
		if(imageView!=null)
			imageView.setBackgroundResource(resid);
	}

	@Override
	public void onClick(View v) 
	{
	}
}
