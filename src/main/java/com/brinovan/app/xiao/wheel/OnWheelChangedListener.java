package com.brinovan.app.xiao.wheel;

/**
 * Wheel changed listener interface. <br>
 * <p><br>
 * The onChanged() method is called whenever cureent wheel positions is changed:
 * <ul>
 * <li> New Wheel position is set</li>
 * <li> Wheel view is scrolled</li>
 * </ul>
 */
public interface OnWheelChangedListener {
	
	/**
	 * Callback for wheel listener changes notification
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old wheel value
	 * @param newValue the new wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
