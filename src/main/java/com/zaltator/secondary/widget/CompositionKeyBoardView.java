/*
 * A custom Android keyboard view that gives the shift, mode-change, delete and enter keys their
 * own icons, each with a default or a pressed image. Press, release and swipe callbacks record the
 * last pressed key code and swap icons as needed. getResIdByKey maps a key code, the key's
 * modifier flag and its pressed state to a drawable, and the enter key also depends on the current
 * Action. Both setIconByKey and the delete-key drawing in onDraw use this mapping.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

public class CompositionKeyBoardView extends KeyboardView {
	/**
	 * Key code 10 is the line-feed character, which is how the enter key is found among the
	 * layout's keys.
	 */
	public static final int KEYBOARD_KEY_ENTER = 10;
	private Context mContext;
	private float scale;

	/**
	 * Holds the code from the latest onPressEvent, so swipeEvent and onReleaseEvent can reach that
	 * key even if the finger has moved to another key.
	 */
	private int mKeyBoardPressId;
	private Bitmap tempBitmap = null;

	private Action mAction = Action.enter;

	public enum Action{
		enter,
		next
	}

	public CompositionKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CompositionKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public void init(Context mContext){
		this.mContext = mContext;
		// Key sizes are multiplied by this density when bitmaps are scaled, so a 100x80 key at
		// density 2 gives a 200x160 bitmap.
		this.scale = UIUtils.getDensity();
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Keyboard.Key> keys = this.getKeyboard().getKeys();
		// only the delete key is drawn by hand, to reflect its pressed state
		for (Keyboard.Key key : keys) {
			if(key.codes[0]==Keyboard.KEYCODE_DELETE){

				// A pressed key passes isDefault false, so the pressed delete image is painted
				// over what super.onDraw drew.
				drawIconByKey(canvas,key, getResIdByKey(key.codes[0],key,!key.pressed) );
				break;
			}
		}
	}
	public void drawIconByKey(Canvas canvas,Keyboard.Key mKey,int mResId){
		// A result of 0 means getResIdByKey found no image for this key.
		if(mResId == 0){
			return;
		}
		Bitmap mBitmap = null;
		try {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
			if(mBitmap == null){
				return;
			}
			tempBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mKey.width * scale),
					(int) (mKey.height * scale), true);
			Drawable icon = new BitmapDrawable(tempBitmap);
			// The bounds are the key's own rectangle, so the density-scaled bitmap is drawn back
			// down to key size.
			icon.setBounds(mKey.x, mKey.y, mKey.x+ mKey.width, mKey.y + mKey.height);
			icon.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(mBitmap != null){
				try {
					mBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void setDefaultIcon(){
		setIconByKey(Keyboard.KEYCODE_SHIFT,true);
		setIconByKey(Keyboard.KEYCODE_MODE_CHANGE,true);
		setIconByKey(Keyboard.KEYCODE_DELETE,true);
		setIconByKey(KEYBOARD_KEY_ENTER,true);
	}
	public void setIconByKey(int primaryCode,boolean isDefault) {
		if (mContext == null) {
			return;
		}
		Keyboard.Key mKey = null;
		List<Keyboard.Key> keyList = this.getKeyboard().getKeys();
		for(Keyboard.Key key:keyList){
			// Only the primary code is compared, and the first matching key wins.
			if(key.codes[0] == primaryCode){
				mKey = key;
				break;
			}
		}
		if(mKey == null){
			return;
		}
		int mResId = getResIdByKey(primaryCode,mKey,isDefault);
		if(mResId == 0){
			return;
		}
		Bitmap mBitmap = null;
		try {
			mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
			if(mBitmap == null){
				return;
			}
			tempBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mKey.width * scale),
					(int) (mKey.height * scale), true);
			Drawable icon = new BitmapDrawable(tempBitmap);
			// Bounds start at the origin and use the bitmap's own size, because KeyboardView
			// positions key icons itself.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			mKey.icon = icon;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(mBitmap != null){
				try {
					mBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	public int getResIdByKey(int primaryCode,Keyboard.Key mKey,boolean isDefault){
		int mResId = 0;
		if (mKey == null) {
			return mResId;
		}
		switch (primaryCode) {
			case Keyboard.KEYCODE_SHIFT:
				if (isDefault) {
					// The key's modifier flag chooses between the two images in every shift and
					// mode-change case.
					mResId = mKey.modifier ? R.drawable.ic_keyboard_capslock_big_default : R.drawable.ic_keyboard_capslock_small_default;
				} else {
					mResId = mKey.modifier ? R.drawable.ic_keyboard_capslock_big_press : R.drawable.ic_keyboard_capslock_small_press;
				}
				break;
			case Keyboard.KEYCODE_MODE_CHANGE:
				if (isDefault) {
					mResId = mKey.modifier ? R.drawable.ic_keyboard_num2en_default : R.drawable.ic_keyboard_en2num_default;
				} else {
					mResId = mKey.modifier ? R.drawable.ic_keyboard_num2en_press : R.drawable.ic_keyboard_en2num_press;
				}
				break;
			case Keyboard.KEYCODE_DELETE:
				if (isDefault) {
					mResId = R.drawable.ic_keyboard_delete_default;
				} else {
					mResId = R.drawable.ic_keyboard_delete_press;
				}
				break;
			case KEYBOARD_KEY_ENTER:
				// If mAction is null, neither branch matches and the result stays 0, so no icon is
				// set.
				if(Action.enter.equals(mAction)){
					if (isDefault) {
						mResId = R.drawable.ic_keyboard_enter_default;
					} else {
						mResId = R.drawable.ic_keyboard_enter_press;
					}
				}else if(Action.next.equals(mAction)){
					if (isDefault) {
						mResId = R.drawable.ic_keyboard_next_default;
					} else {
						mResId = R.drawable.ic_keyboard_next_press;
					}
				}
				break;
			default:
				break;
		}
		return mResId;
	}

	public void swipeEvent(){
		// This puts the pressed icon back on the last pressed key and then redraws every key.
		setIconByKey(mKeyBoardPressId, false);
		invalidateAllKeys();
	}
	public void onPressEvent(int primaryCode) {
		mKeyBoardPressId = primaryCode;
		setIconByKey(primaryCode,false);
	}
	public void onReleaseEvent(int primaryCode) {
		// When the release lands on a different key than the press, the key first pressed must get
		// its default icon back as well.
		if(mKeyBoardPressId!=primaryCode){
			setIconByKey(mKeyBoardPressId,true);
			invalidateAllKeys();
		}
		setIconByKey(primaryCode,true);
	}

	public void setAction(Action action){
		mAction = action;
		// The enter icon is refreshed at once so that it matches the new action.
		setIconByKey(KEYBOARD_KEY_ENTER, true);
	}
}
