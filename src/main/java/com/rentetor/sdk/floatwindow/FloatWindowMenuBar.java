/*
 * Builds the popup menu bar as a wrap-content row, one column per entry with an icon button above
 * a white label. Entries can only be appended, and the side-dependent background is set on the
 * inner row rather than on the popup itself.
 */
package com.rentetor.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/*
 * 菜单栏
 * */
public class FloatWindowMenuBar extends PopupWindow
{

	private Context context;

	private LinearLayout popupView;

	public FloatWindowMenuBar(Context context) 
	{
		super(context);

		this.context = context;

		// A LinearLayout defaults to horizontal, so added columns line up side by side.
		popupView = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupView.setLayoutParams(params);

		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		this.setContentView(popupView);

		this.setBackgroundDrawable(null);
	}

	@SuppressLint("NewApi")
	void addMenu(FloatWindowMenuBean m) 
	{
		LinearLayout v = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		p.gravity = Gravity.CENTER_VERTICAL;
		p.leftMargin = getPixelByDip(15);
		p.rightMargin = getPixelByDip(15);
		p.topMargin = getPixelByDip(1);
		
		v.setLayoutParams(p);
		v.setOrientation(LinearLayout.VERTICAL);
		
		Button button = new Button(context);
		int width = getPixelByDip(20);
		int height = getPixelByDip(17);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height);
		buttonParams.gravity = Gravity.CENTER;
		
		button.setLayoutParams(buttonParams);
		
		// An icon drawable wins over a resource id; with neither set, the button gets no
		// background.
		if (m.getIconDrawable() != null) 
		{
			button.setBackgroundDrawable(m.getIconDrawable());
		} 
		else if (m.getIconId() != 0) 
		{
			button.setBackgroundResource(m.getIconId());
		}
		// The same listener goes on the button and on the whole column, so tapping the icon or the
		// label runs it.
		button.setOnClickListener(m.getOnclick());
		v.addView(button);
		
		TextView text = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = getPixelByDip(8);

		text.setLayoutParams(textParams);
		text.setText(m.getText());
		text.setTextColor(Color.WHITE);
		// The float overload takes scaled pixels, so labels follow the user's font size.
		text.setTextSize((float)10);
		
		v.addView(text);
		v.setOnClickListener(m.getOnclick());

		popupView.addView(v);

	}

	public void setBackgroundResource(int resid) 
	{
		popupView.setBackgroundResource(resid);
	}

	/**
	 * dip转为PX
	 */
	private int getPixelByDip(int dip)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Same rounding as the manager's helper, e.g. 17dp at density 1.5 gives 25.5 + 0.5 = 26.
		return (int) (dip * density + 0.5f);
	}
}
