/*
 * An ImageButton that adds no behaviour of its own: each of the three standard view constructors
 * calls init, which only stores the context in a field that nothing else here reads.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class StateButton extends ImageButton
{
	Context context;
	
	public StateButton(Context context)
	{
		super(context);
		init(context);
	}
	
	public StateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public StateButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
	}
}
