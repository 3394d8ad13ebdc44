/*
 * Text, icon and click listener for one entry; the icon can be a resource id, 0 until set, or a
 * Drawable, which has no setter and so stays null through this class.
 */
package com.rentetor.sdk.floatwindow;

import android.graphics.drawable.Drawable;
import android.view.View;

/*
 * 浮窗菜单项
 * */
public class FloatWindowMenuBean
{
	private String text;
	private int iconId;
	private Drawable iconDrawable;
	private View.OnClickListener onclick;

	public String getText() 
	{
		return text;
	}

	public void setText(String text) 
	{
		this.text = text;
	}

	public int getIconId() 
	{
		return iconId;
	}

	public void setIconId(int iconId) 
	{
		this.iconId = iconId;
	}

	public Drawable getIconDrawable() 
	{
		return iconDrawable;
	}

	public View.OnClickListener getOnclick() 
	{
		return onclick;
	}

	public void setOnclick(View.OnClickListener onclick) 
	{
		this.onclick = onclick;
	}
}
