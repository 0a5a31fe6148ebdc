package fr.landato.sleep.listener;

import fr.landato.sleep.customview.BaseSeekBar;

/**
 * Callback for a BaseSeekBar with two thumbs; it receives both current thumb indices on every
 * change.
 */
public interface OnRangeBarChangeListener {
	/**
	 * Notification that a thumb index has changed. Clients can use the
	 * supplied BaseSeekBar if they need access to the BaseSeekBar instance.
	 * 
	 * @param baseSeekbar
	 * @param leftThumbIndex
	 * @param rightThumbIndex
	 */
	 void onIndexChangeListener(BaseSeekBar baseSeekbar, int leftThumbIndex,
							   int rightThumbIndex);
}
