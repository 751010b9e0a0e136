/*
 * Keeps a check button's properties in local fields and mirrors each change to the far side as a
 * command tagged with class 18 and a per-property action number. Commands go through the writer
 * from getStream and are skipped when it is null. Most setters route through a private helper that
 * validates, compares with the cache and sends only on change unless forced. sendState forces
 * every helper, so the whole cached state is replayed. filterResult decodes incoming tagged
 * fields, updates the checked flag, calls the listener and returns the offset just past what it
 * consumed.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

public class ScupCheckButton extends ScupWidgetBase {

	/**
	 * These values index the per-state colour, bitmap and handle arrays; STATE_MAX is their length
	 * (6), not a state of its own.
	 */
	public static final int STATE_NORMAL = 0x00;
	public static final int STATE_PUSH = 0x01;
	public static final int STATE_DISABLE = 0x02;
	public static final int STATE_CHECKED_NORMAL = 0x03;
	public static final int STATE_CHECKED_PUSH = 0x04;
	public static final int STATE_CHECKED_DISABLE = 0x05;
	public static final int STATE_MAX = 0x06;

	/**
	 * updateHeight accepts only the range LEFT to BELOW, that is 1 to 4, and throws for anything
	 * else.
	 */
	public static final int CHECK_POSITION_LEFT	= 0x01;
	public static final int CHECK_POSITION_RIGHT = 0x02;
	public static final int CHECK_POSITION_ABOVE = 0x03;
	public static final int CHECK_POSITION_BELOW = 0x04;

	private static final String logTag = ScupCheckButton.class.getSimpleName();
	/**
	 * updateWidth keeps this a multiple of 16 between 16 and 240; the default is the upper end.
	 */
	private int alignment = 240;

	private String text = null;

	private final int[] textColors;
	private final int[] backgroundColors;
	/**
	 * Values from registerBitmap for each state; the next image update compares against them to
	 * decide whether anything changed.
	 */
	private final long[] backgroundBitmapHashes;
	/**
	 * Kept so sendState can resend the same bitmaps.
	 */
	private final Bitmap[] backgroundImages;

	/**
	 * Its hashCode is sent as the listener id and must match the id in an incoming callback before
	 * the callback is delivered.
	 */
	private ScupCheckButton.CheckedChangeListener checkedChangeListener;

	private float textSize = 7.0f;
	private int checkPosition = ScupCheckButton.CHECK_POSITION_LEFT;
	private boolean enabled = true;
	private boolean checked = false;

	public ScupCheckButton(ScupDialog dialog) {
		super(dialog, 18);
		textColors = new int[STATE_MAX];
		backgroundColors = new int[STATE_MAX];
		backgroundBitmapHashes = new long[STATE_MAX];
		backgroundImages = new Bitmap[STATE_MAX];

		// Every state starts as white text on black. These defaults are sent only when sendState
		// forces them or a setter changes them.
		for(int i = 0; i < STATE_MAX; ++i)
		{
			textColors[i] = (int)0xFFFFFFFF;		// white
			backgroundColors[i] = (int)0xFF000000;	// black
		}
	}

	@Override
	int getClassId2() {
		return 18;
	}

	@Override
	public void destroy()
	{
		// Drops the bitmap references before the base teardown runs.
		for(int i = 0; i < STATE_MAX; ++i)
		{
			backgroundImages[i] = null;
		}

		super.destroy();
	}

	public int getAlignment() {
		return this.alignment;
	}

	public int getCheckPosition() {
		return this.checkPosition;
	}

	public String getText() {
		return this.text;
	}

	public int[] getTextColor() {
		// Returns a copy, so callers cannot change the cache without a command being sent.
		return this.textColors.clone();
	}

	public float getTextSize() {
		return this.textSize;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setAlignment(int align) {
		updateWidth(align, false);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		// Fills all six cached slots but leaves the sending to the base class; action 16 is not
		// written here.
		for(int i = 0 ; i < STATE_MAX; ++i)
			backgroundColors[i] = color;

		super.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundImage(Bitmap image) {
		// Puts the same bitmap in every state slot, so one image covers all states.
		Bitmap[] colors = new Bitmap[STATE_MAX];
		for(int i = 0; i < colors.length; i++)
		{
			colors[i] = image;
		}
		setBackgroundImagesInternal(colors, false);
	}

	public void setCheckPosition(int position) {
		updateHeight(position, false);
	}

	public void setChecked(boolean checked) {
		// The cache is set and action 22 is sent as a 0/1 byte on every call, even when the value
		// is unchanged.
		this.checked = checked;
		byte internalChecked = (byte) (checked ? 1 : 0);

		CommandWriter stream = getStream();

		if (stream != null) {
			stream.beginCommand(getDialogId(), getId(), 18, 22);
			stream.putByte(internalChecked, false);
			stream.endCommand();
		}
	}

	/**
	 * Sends action 21 with the listener's hashCode, or 0 for null, on every call with no change
	 * check.
	 */
	public void setCheckedChangeListener(ScupCheckButton.CheckedChangeListener listener) {
		this.checkedChangeListener = listener;

		CommandWriter stream = getStream();

		if (stream != null) {
			stream.beginCommand(getDialogId(), getId(), 18, 21);
			stream.putInt((listener != null ? listener.hashCode() : 0), false);
			stream.endCommand();
		}
	}

	public void setEnabled(boolean enabled) {
		setEnabledInternal(enabled, false);
	}

	public void setText(int resId) {
		setText(getString(resId));
	}

	/**
	 * Sends only if at least one state's colour differs. It then sets all six and sends a single
	 * int with action 23 instead of the array form used by action 19. Example: all states white
	 * and color white means nothing is sent.
	 */
	public void setTextColor(int color) {
		for (int i = 0; i < STATE_MAX; i++) {
			if (textColors[i] != color) {
				for (int j = 0; j < STATE_MAX; j++) {
					textColors[j] = color;
				}

				CommandWriter stream = getStream();

				if (stream != null) {
					stream.beginCommand(getDialogId(), getId(), 18, 23);
					stream.putInt(color, false);
					stream.endCommand();
				}
				return;
			}
		}
	}

	public void setTextSize(float size) {
		setTextSizeInternal(size, false);
	}

	private void setTextInternal(String text, boolean force) {
		// Going from no text to no text is a no-op.
		if ((text == null) && (this.text == null)) {
			return;
		}

		// Clearing the text sends an empty string as action 18.
		if (text == null) {
			this.text = null;

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 18, 18);
				stream.putString("", false);
				stream.endCommand();
			}
			return;
		}

		// This reduces to: the old text is null, or force is set, or compareTo finds a difference.
		// Example: "On" replacing "On" without force sends nothing.
		if ((this.text == null)
				|| ((this.text != null) && 
						((force)
						|| ((!force) && (text.compareTo(this.text) != 0))))
		) {
			this.text = text;

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 18, 18);
				stream.putString(this.text, false);
				stream.endCommand();
			}
		}
	}

	public void setBackgroundColor(int[] colors) {
		applyBackgroundColors(colors, false);
	}

	public void setText(String text) {
		setTextInternal(text, false);
	}

	public void setBackgroundImage(Bitmap[] images) {
		setBackgroundImagesInternal(images, false);
	}

	@Override
	public void setBackgroundImage(int imgResId) {
		int[] imgResIds = new int[STATE_MAX];

		for(int i = 0; i < imgResIds.length; i++) {
			imgResIds[i] = imgResId;
		}
		setBackgroundImage(imgResIds);
	}

	public void setTextColor(int[] colors) {
		applyTextColors(colors, false);
	}

	public void setBackgroundImage(int[] imgResIds) {
		// Requires exactly six ids; each is loaded with loadBitmap and the result goes through the
		// Bitmap array overload.
		if ((imgResIds == null) || (imgResIds.length != STATE_MAX)) {
			throw new IllegalArgumentException("Array size of imgResIds must be " + STATE_MAX);
		}

		Bitmap[] images = new Bitmap[STATE_MAX];
		for (int i = 0; i < imgResIds.length; i++) {
			images[i] = loadBitmap(imgResIds[i]);
		}
		setBackgroundImage(images);
	}

	private void updateHeight(int position, boolean changeAlways) {
		// Validation runs before the comparison, so an out-of-range value throws even when force
		// is set.
		if ((position < CHECK_POSITION_LEFT) || (position > CHECK_POSITION_BELOW)) {
			throw new IllegalArgumentException("The position is invalid");
		}

		if ((this.checkPosition != position) || (changeAlways)) {
			this.checkPosition = position;

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 18, 26);
				stream.putInt(position, false);
				stream.endCommand();
			}
		}
	}

	private void applyTextColors(int[] colors, boolean changeAlways) {
		if ((colors == null) || (colors.length != STATE_MAX)) {
			throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
		} 

		// Despite its name, this becomes true when at least one entry differs from the cache.
		boolean isSameColor = false;

		for (int i = 0; i < STATE_MAX; i++){
			if (textColors[i] != colors[i]) {
				isSameColor = true;
				break;
			}
		}

		// Returns early only when not forced and all six entries match.
		if ((!changeAlways) && (!isSameColor)) {
			return;
		}

		// Copies element by element, so the caller's array is never kept.
		for (int i = 0; i < STATE_MAX; i++) {
			textColors[i] = colors[i];
		}

		CommandWriter stream = getStream();

		if (stream != null) {
			stream.beginCommand(getDialogId(), getId(), 18, 19);
			stream.putIntArray(colors, false);
			stream.endCommand();
		}
	}


	private void applyBackgroundColors(int[] colors, boolean changeAlways)
	{
		if ((colors == null) || (colors.length != STATE_MAX)) {
			throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
		}

		boolean isSameColor = false;

		for (int i = 0; i < STATE_MAX; i++){
			if (backgroundColors[i] != colors[i]) {
				isSameColor = true;
				break;
			}
		}

		if ((!changeAlways) && (!isSameColor)) {
			return;
		}

		// Copies the values rather than keeping the caller's array.
		System.arraycopy(colors,0,backgroundColors,0,colors.length);

        CommandWriter stream = getStream();

        if (stream != null) {
            stream.beginCommand(getDialogId(), getId(), 18, 16);
            stream.putIntArray(colors, false);
            stream.endCommand();
        }
    }

	@Override
	void sendState() {
		// Each call below is forced where possible, so every cached property is written again even
		// if the far side should already have it.
		super.sendState();
		updateWidth(alignment, true);
		updateHeight(checkPosition, true);
		setCheckedChangeListener(checkedChangeListener);
		setTextInternal(text, true);
		// sendState passes the cached arrays themselves; the comparison then finds no difference,
		// and force is what makes the send happen.
		applyTextColors(textColors, true);
		setTextSizeInternal(textSize, true);
		applyBackgroundColors(backgroundColors, true);
		setBackgroundImagesInternal(backgroundImages, true);
		setEnabledInternal(enabled, true);
		setChecked(checked);
	}

	private void setTextSizeInternal(float size, boolean force) {
		// Accepts any size above 0 up to and including 64; zero, negatives and larger values
		// throw.
		if ((size <= 0) || (size > 64)) {
			throw new IllegalArgumentException("size should be 1 ~ 64 value.");
		}

		if ((force) || (textSize != size)) {
			textSize = size;

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 18, 20);
				stream.putFloat(size, false);
				stream.endCommand();
			}
		}
	}

	private void setBackgroundImagesInternal(Bitmap[] colors, boolean force) {
		if ((colors == null) || (colors.length != STATE_MAX)) {
			throw new IllegalArgumentException("Array size of bitmap must be " + STATE_MAX);
		}

		// Each bitmap is registered even when nothing ends up sent. The image set counts as
		// changed if any handle differs.
		boolean isSameImage = true;
		int[] hashes = new int[STATE_MAX];

		for (int i = 0; i < colors.length; i++) {
			// The registered value is narrowed to int, and that int form is both stored and sent.
			hashes[i] = (int) registerBitmap(colors[i]);

			if (backgroundBitmapHashes[i] != hashes[i]) {
				isSameImage = false;
			}
		}

		if ((!force) && (isSameImage)) {
			return;
		}

		for (int i = 0; i < colors.length; i++) {
			backgroundBitmapHashes[i] = hashes[i];
			backgroundImages[i] = colors[i];
		}
		CommandWriter stream = getStream();

		if (stream != null) {
			stream.beginCommand(getDialogId(), getId(), 18, 17);
			// Sends the handles together with the bitmaps as action 17.
			stream.putBitmaps(hashes, colors, false);
			stream.endCommand();
		}
	}

	private void updateWidth(int align, boolean changeAlways) {
		// Example: 48 passes; 40 fails because 40 % 16 is 8; 256 fails as too large.
		if ((align < 16) || (align > 240) || ((align % 16) != 0)) {
			throw new IllegalArgumentException("The align is invalid");
		}

		if ((this.alignment != align) || (changeAlways)) {
			this.alignment = align;

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 18, 24);
				stream.putInt(align, false);
				stream.endCommand();
			}
		}
	}

	private void setEnabledInternal(boolean enabled, boolean force) {
		// Sends action 27 as a 0/1 byte only on change or when forced.
		if ((force) || (this.enabled != enabled)) {
			this.enabled = enabled;
			byte internalEnabled = (byte) (enabled ? 1 : 0);

			CommandWriter stream = getStream();

			if (stream != null) {
				stream.beginCommand(getDialogId(), getId(), 18, 27);
				stream.putByte(internalEnabled, false);
				stream.endCommand();
			}
		}
	}

	@Override
	int filterResult(int instanceID, int classID, int actionID, ByteBuffer data, int offset) {
		// A mismatch logs and returns the offset unchanged, so no bytes count as consumed.
		if (classID != 18) {
			Log.e(logTag, "Dispatch failed. classId = 18, dispatch classId = " + classID);
			return offset;
		}

		if (instanceID != getId()) {
			Log.e(logTag, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceID);
			return offset;
		}

		final int COMMAND_CALLBACK_ONCHECKEDCHANGE = 2;
		final int COMMAND_TRANSLATION_CHECKED = 3;

		switch (actionID) {
		case COMMAND_TRANSLATION_CHECKED: {
			int currentOffset = offset;

			// Layout: tag 1 then one byte, where any nonzero value means checked, for 2 bytes in
			// all. A wrong tag skips only the tag byte.
			if (CommandWriter.readType(data, currentOffset) != 1) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 1;
			}

			this.checked = (CommandWriter.readByte(data, currentOffset + 1) == 0 ? false
					: true);
			currentOffset += 2;

			return currentOffset;
		}
		// Layout: tag 3 plus a 4-byte listener id, tag 1 plus a callback type byte, and tag 1 plus
		// the checked byte, 9 bytes in all. Each failed tag check returns the offset just past
		// that tag.
		case COMMAND_CALLBACK_ONCHECKEDCHANGE: {
			int currentOffset = offset;

			// With no listener the offset comes back unchanged and nothing is read.
			if (checkedChangeListener == null) {
				Log.e(logTag, "Invalid command. CheckButtonlistener is not set.");
				return currentOffset;
			}

			if ((CommandWriter.readType(data, currentOffset) != 3)) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 1;
			}

			int callbackObjectId = CommandWriter.readInt(data, currentOffset + 1);

			if ((CommandWriter.readType(data, currentOffset + 5) != 1)) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 6;
			}

			byte callbackType = CommandWriter.readByte(data, currentOffset + 6);

			if ((CommandWriter.readType(data, currentOffset + 7) != 1)) {
				Log.e(logTag, "Command interpreter error. " + classID + ", " + actionID);
				return currentOffset + 8;
			}

			boolean result = (CommandWriter.readByte(data, currentOffset + 8) == 0 ? false
					: true);
			currentOffset += 9;

			// A stale id or a nonzero type consumes the 9 bytes but changes nothing, not even the
			// checked flag.
			if ((checkedChangeListener.hashCode() != callbackObjectId)
					|| (callbackType != 0)) {
				Log.i(logTag, "Button Click Listener : Id isn't equal. "
						+ checkedChangeListener.hashCode() + "/"
						+ callbackObjectId);
				return currentOffset;
			}

			// The cache is updated before the listener runs, so isChecked inside the callback
			// already reports the new state.
			checked = result;

			checkedChangeListener.onCheckedChange(this, result);

			return currentOffset;
		}
		}

		return offset;
	}

	public interface CheckedChangeListener {

		/**
		 * Called when the checked state of a compound button has changed.
		 *
		 * @param buttonView checkBtn whose state has changed.
		 * @param isChecked The new checked state of buttonView.
		 */
		void onCheckedChange(ScupCheckButton buttonView, boolean isChecked);
	}
}
