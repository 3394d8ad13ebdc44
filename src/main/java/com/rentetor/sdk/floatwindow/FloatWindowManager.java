/*
 * Runs a draggable floating button over an activity and a popup menu bar that opens beside it. The
 * button posts drag and edge-snap messages to the Handler built here: a move hides the bar, and
 * left/right records the side the bar opens on next. Entries are copied into the bar only when it
 * is built, so later additions appear only after dismiss drops it. show must run before
 * showMenuBar, since bar placement reads the button's point and width.
 */
package com.rentetor.sdk.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowManager {

	public static final int MESSAGE_MOVE = 1;
	public static final int MESSAGE_ORIENTATION_CHANGE = 2;
	public static final int MESSAGE_TO_LEFT = 3;
	public static final int MESSAGE_TO_RIGHT = 4;

	private Handler handler;

	private Activity context;
	private List<FloatWindowMenuBean> menus;
	private FloatWindowView floatWindow;
	private FloatWindowMenuBar menuBar;

	private int currentOrientation = MESSAGE_TO_LEFT;// 标识菜单栏在浮标的左边还是右边
	/**
	 * Static, so one flag covers every manager; while it is set, show() without arguments does
	 * nothing.
	 */
	public static boolean isHide = false;// 标记是否暂时隐藏了float.

	public FloatWindowManager(Activity context) 
	{
		super();
		this.context = context;

		menus = new ArrayList<FloatWindowMenuBean>();

		// Handler(Callback) binds to the constructing thread's Looper, so build the manager on the
		// UI thread, where the button's touch messages are posted.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what)
				{
					case MESSAGE_MOVE:
						hidenMenuBar();
						break;
					case MESSAGE_TO_LEFT:
						changeOrientation(MESSAGE_TO_LEFT);
						break;
					case MESSAGE_TO_RIGHT:
						changeOrientation(MESSAGE_TO_RIGHT);
						break;
				}

				return false;
			}
		});
	}

	private void createFloatWindow(int x, int y) 
	{
		floatWindow = new FloatWindowView(context);
		floatWindow.setWidth(getPixelByDip(60));
		floatWindow.setHeight(getPixelByDip(60));
		floatWindow.setHandler(handler);
		floatWindow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				if (menuBar != null && menuBar.isShowing()) 
				{
					floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
					hidenMenuBar();
				} 
				else 
				{
					floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_foreign"));
					// 显示
					showMenuBar();
				}
			}
		});

		// A new button counts as left-docked until a drag ends, so the first bar opens to its
		// right.
		currentOrientation = MESSAGE_TO_LEFT;
		floatWindow.point.x = x;
		floatWindow.point.y = y;
		floatWindow.showAtLocation(getRootView(context), Gravity.LEFT
				| Gravity.TOP, x, y);
	}

	private void createMenuBar() 
	{
		menuBar = new FloatWindowMenuBar(context);

		// Each listener is wrapped to hide the bar first, and the wrapper is written back into the
		// bean, so a bar rebuilt after dismiss wraps it again; the extra hide call does nothing
		// because the bar is no longer showing.
		for (FloatWindowMenuBean m : menus) 
		{
			View.OnClickListener l = m.getOnclick();
			if (l != null) {
				final View.OnClickListener listener = l;
				l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hidenMenuBar();
						listener.onClick(v);
					}
				};
				m.setOnclick(l);
			}
			menuBar.addMenu(m);
		}
	}
	
	public void clearMenus()
	{
		// Keeps only the last two entries: removing index 0 and stepping i back repeats until two
		// remain, e.g. [a,b,c,d] loses a then b to leave [c,d]; lists of fewer than three entries
		// stay as they are.
		if (menus != null && menus.size() >= 2)
		{
			for(int i=0;i<menus.size();i++)
			{
					if (i<menus.size()-2) 
					{
						menus.remove(i);
						i--;
					}
			}
		}
	}

	public void showMenuBar() {
		if (menuBar == null) 
		{
			createMenuBar();
		}

		this.updateMenuLayout();

	}

	private void updateMenuLayout() 
	{
		// Left-docked, the bar starts at the button's x plus its width, e.g. x 0 and a 60dp button
		// at density 2 give 120; right-docked, RIGHT gravity counts x from the right edge, keeping
		// the bar one button-width in from it.
		int gravity = -1;
		int offsetX = -1;
		if (currentOrientation == MESSAGE_TO_LEFT) 
		{
			gravity = Gravity.LEFT | Gravity.TOP;
			offsetX = floatWindow.point.x+floatWindow.getWidth();

			menuBar.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_background_selected"));
		} 
		else 
		{
			gravity = Gravity.RIGHT | Gravity.TOP;

			offsetX = floatWindow.getWidth();

			menuBar.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_backgroun"));
		}
		menuBar.showAtLocation(getRootView(context),
				gravity, offsetX, floatWindow.point.y);

	}

	public void hidenMenuBar() 
	{
		if (menuBar != null && menuBar.isShowing()) 
		{
			menuBar.dismiss();
			floatWindow.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
		}
	}

	/**
	 * Only records the side; it takes effect at the next updateMenuLayout.
	 */
	private void changeOrientation(int orientation) 
	{
		// 调整菜单栏的位置
		currentOrientation = orientation;
	}

	public void addMeun(String text, int iconId, View.OnClickListener onclick) 
	{
		if (menus == null) 
		{
			menus = new ArrayList<FloatWindowMenuBean>();
		}

		for (FloatWindowMenuBean bean : menus) 
		{
			if (bean.getIconId() == iconId && bean.getText().equals(text)) 
			{
				return;
			}
		}
		
		String account = LanguageBean.getLanguage("usersys_account");
		String hide = LanguageBean.getLanguage("usersys_hide");
		String bind = LanguageBean.getLanguage("usersys_bind");

		FloatWindowMenuBean m = new FloatWindowMenuBean();
		m.setText(text);
		m.setIconId(iconId);
		m.setOnclick(onclick);
		// Account or bind go first, hide goes last, anything else is inserted at index 1, so
		// adding account, X, Y, hide gives [account, Y, X, hide]. Index 1 needs at least one entry
		// present, otherwise add throws IndexOutOfBoundsException.
		if (text.equals(account) || text.equals(bind))
			menus.add(0, m);
		else if (text.equals(hide))
			menus.add(menus.size(), m);
		else
			menus.add(1, m);

		
	}
	
	public void replaceMeun(int position,String text, int iconId, View.OnClickListener onclick) 
	{
		if (menus == null) 
		{
			menus = new ArrayList<FloatWindowMenuBean>();
		}

		for (FloatWindowMenuBean bean : menus) 
		{
			if (bean.getIconId() == iconId && bean.getText().equals(text)) 
			{
				return;
			}
		}

		FloatWindowMenuBean m = new FloatWindowMenuBean();
		m.setText(text);
		m.setIconId(iconId);
		m.setOnclick(onclick);
		
		// position must lie inside the list, or set throws IndexOutOfBoundsException.
		menus.set(position, m);
	}

	private void removeFloatWindow() 
	{
		if (floatWindow != null) 
		{
			floatWindow.dismiss();
			floatWindow = null;
		}
	}

	private void removeFloatMenu()
	{
		if (menuBar != null)
		{
			menuBar.dismiss();
			menuBar = null;
		}
	}

	public void dismiss() 
	{
		removeFloatWindow();
		removeFloatMenu();
	}

	public void show() 
	{
		if (!isHide) 
		{
			this.show(0, 200);
		}
	}

	public void show(int px, int py) 
	{
		if (floatWindow == null) {
			createFloatWindow(px, py);
		} else {
			if (!floatWindow.isShowing()) 
			{
				floatWindow.showAtLocation(getRootView(context),
						Gravity.LEFT | Gravity.TOP, px, py);
			}
		}
	}

	/**
	 * dip转为PX
	 */
	private int getPixelByDip(int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest, e.g. 25dp at density 1.5 gives 37.5 +
		// 0.5 = 38.
		return (int) ((float) dip * density + 0.5F);
	}

	private static View getRootView(Activity context) {
		// The first child of the content frame is the activity's own layout; both popups anchor
		// showAtLocation on it, so the activity must have set its content first.
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

}
