/*
 * A Button that draws its own pressed state and fires its click listener itself when the finger is
 * lifted. The pressed state either shifts the text down through top padding or swaps the text
 * size. The touch listener consumes every event, so the listener given to setOnClickListener is
 * kept in a field and called from there.
 */
package com.mibelia.TheFarm.Customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class CustomButton extends Button{

	private OnClickListener click;
	private int initPadding = 0;
	/**
	 * Top padding in pixels applied while pressed in TRANSLATE mode; setPadding also sets left,
	 * right and bottom padding to zero.
	 */
	private int pressPadding = 6;
	/**
	 * Field initializers run after the Button constructor, so this captures the text size set by
	 * the XML attributes, turned from pixels into the scaled points that setTextSize takes.
	 */
	private float initTextSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
	private float pressTextSize;
	private TipoCustomButton tipoButton = TipoCustomButton.TRANSLATE;

	public CustomButton(Context context) {
		this(context, null);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This constructor, which the one-argument one also runs, installs the press effect and
		// click dispatch.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN){
					if(tipoButton == TipoCustomButton.TRANSLATE) {
						setPadding(0,pressPadding, 0, 0);
					} else {
						setTextSize(pressTextSize);
					}
					setPressed(true);
				} else if ((event.getAction() != MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_OUTSIDE) || (event.getAction() == MotionEvent.ACTION_UP)){
					if(tipoButton == TipoCustomButton.TRANSLATE) {
						setPadding(0,initPadding, 0, 0);
					} else {
						setTextSize(initTextSize);
					}
					setPressed(false);
				}

				// The click fires on every up event, wherever the finger is lifted.
				if (event.getAction() == MotionEvent.ACTION_UP && click != null) {
					click.onClick(CustomButton.this);
				}

				return true;
			}
		});
	}

	public OnClickListener getOnClickListener() {
		return this.click;
	}
	
	/**
	 * Not passed to super, since returning true from onTouch stops Button's own click handling;
	 * the listener is called from the touch listener instead.
	 */
	@Override 
	public void setOnClickListener(OnClickListener l) {
		this.click = l;
	}
	
	public enum TipoCustomButton {
		TRANSLATE, SIZE
	}
	
	public TipoCustomButton getTipo() {
		return tipoButton;
	}
	
	public void setTipo(TipoCustomButton tipo) {
		tipoButton = tipo;
	}
	
	public int getPressPadding() {
		return pressPadding;
	}
	
	public void setPressPadding(int pp) {
		pressPadding = pp;
	}
	
	public float getPressTextSize() {
		return pressTextSize;
	}
	
	public void setPressTextSize(float pts) {
		pressTextSize = pts;
	}
	
	public float getInitTextSize() {
		return initTextSize;
	}
	
	public void setInitTextSize(float pts) {
		initTextSize = pts;
	}
	
	public void setInitPadding(int ip){
		initPadding = ip;
	}
}
