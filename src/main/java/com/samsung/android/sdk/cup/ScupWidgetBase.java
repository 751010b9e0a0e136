/*
 * Base for widgets that keep layout and look state locally and mirror each change to the dialog's
 * CommandWriter as a command made of the dialog id, widget id, class id and an opcode byte, then
 * send it. The constructor allocates an id and registers the widget with its dialog. Setters store
 * the new value and send only when it changed, while sendState forces every value out again,
 * ending with show or hide. After destroy or detach clears the dialog, every method that goes
 * through it throws IllegalStateException, but the plain field getters still answer.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class ScupWidgetBase
{
	/**
	 * Size sentinels that setWidth and setHeight accept besides the range 1 to 100.
	 */
	public static final int FILL_DIALOG = -1;
	public static final int WRAP_CONTENT = -2;

	public static final int TEXT_SIZE_MAX = 64;

	/**
	 * Combined flags: 64 | 128 gives 192 here, and ALIGN_CENTER is 192 | 48 = 240; the forward
	 * references compile because they are qualified, constant fields.
	 */
	public static final int ALIGN_HORIZONTAL_CENTER = ScupWidgetBase.ALIGN_LEFT | ScupWidgetBase.ALIGN_RIGHT;
	public static final int ALIGN_CENTER = ALIGN_HORIZONTAL_CENTER | ScupWidgetBase.ALIGN_VERTICAL_CENTER;

	public static final int ALIGN_LEFT = 64;
	public static final int ALIGN_RIGHT = 128;

	public static final int ALIGN_VERTICAL_CENTER = ScupWidgetBase.ALIGN_TOP | ScupWidgetBase.ALIGN_BOTTOM;
	public static final int ALIGN_TOP = 16;
	public static final int ALIGN_BOTTOM = 32;

	private ScupDialog dialog;
	/**
	 * Set from the dialog in the constructor and reset to 0 by destroy.
	 */
	private short widgetId = 0;
	private int width = WRAP_CONTENT;
	private int height = WRAP_CONTENT;
	private float marginLeft = 0;
	private float marginTop = 0;
	private float marginRight = 0;
	private float marginBottom = 0;
	private int backgroundColor = Color.BLACK;
	private Bitmap backgroundImage;
	/**
	 * Holds the last show or hide so that sendState can replay it.
	 */
	private boolean visible = false;

	private int classId;

	/**
	 * The default passes buf_size through unchanged.
	 */
	int filterResult(int widget, int event, int subcom, ByteBuffer status, int buf_size)
	{
		return buf_size;
	}

	/**
	 * The id is allocated before addWidget registers the widget, so the dialog sees it with its
	 * final id.
	 */
	protected ScupWidgetBase(ScupDialog dialog, int classId)
	{
		if (dialog == null) throw new IllegalArgumentException("dialog can not be null");
		this.classId = classId;
		this.widgetId = dialog.allocateWidgetId();
		this.dialog = dialog;
		dialog.addWidget(this);
	}

	Bitmap loadBitmap(int resId)
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		return dialog.loadBitmap(resId);
	}

	/**
	 * Drops the dialog without telling it, unlike destroy; every guarded method then throws.
	 */
	void detach()
	{
		dialog = null;
	}

	short getDialogId()
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		return dialog.getId();
	}

	public void destroy()
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		// Must run before dialog is cleared, since removeWidget needs the dialog to unregister.
		removeWidget(this);
		classId = 0;
		dialog = null;
		widgetId = 0;
	}

	CommandWriter getStream()
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		return dialog.getCommunicator();
	}

	CommandWriter getCommunicator()
	{
		return getStream();
	}

	Bitmap getBitmap(int resId)
	{
		return loadBitmap(resId);
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public int getHeight()
	{
		return height;
	}

	public short getId()
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		return widgetId;
	}

	public float getMarginBottom()
	{
		return marginBottom;
	}

	public float getMarginLeft()
	{
		return marginLeft;
	}

	public float getMarginRight()
	{
		return marginRight;
	}

	public float getMarginTop()
	{
		return marginTop;
	}

	public int getWidth()
	{
		return width;
	}

	/**
	 * Sends opcode 0x06 with no arguments; visible is cleared even when there is no stream, so a
	 * later sendState still hides.
	 */
	public void hide()
	{
		CommandWriter stream = getStream();
		if (stream != null)
		{
			stream.beginCommand(getDialogId(), widgetId, classId, 0x06);
			stream.writeNoArguments();
			stream.send();
		}
		visible = false;
	}

	public void setBackgroundColor(int color)
	{
		updateBackgroundColor(color, false);
	}

	public void setBackgroundImage(Bitmap bitmap)
	{
		updateBackgroundImage(bitmap, false);
	}

	public void setBackgroundImage(int resId)
	{
		setBackgroundImage(loadBitmap(resId));
	}

	public void setHeight(int height)
	{
		// For example 50 is stored, while 0 or 101 throws; -1 and -2 pass as the sentinels.
		if (height == FILL_DIALOG || height == WRAP_CONTENT || (height > 0 && height <= 100)) {
			updateHeight(height, false);
		}
		else {
			throw new IllegalArgumentException("height can not be negative and bigger than 100");
		}
	}

	public void setMargin(float left, float top, float right, float bottom)
	{
		updateMargins(left, top, right, bottom, false);
	}

	public void setWidth(int width)
	{
		if (width == FILL_DIALOG || width == WRAP_CONTENT || (width > 0 && width <= 100)) {
			updateWidth(width, false);
		}
		else {
			throw new IllegalArgumentException("width can not be negative and bigger than 100");
		}
	}

	/**
	 * Sends opcode 0x05, the counterpart of hide.
	 */
	public void show()
	{
		CommandWriter stream = getStream();
		if (stream != null)
		{
			stream.beginCommand(getDialogId(), widgetId, classId, 0x05);
			stream.writeNoArguments();
			stream.send();
		}
		visible = true;
	}

	/**
	 * Unless force is set, an unchanged color sends nothing; the value is stored before sending,
	 * so the field updates even without a stream.
	 */
	private void updateBackgroundColor(int color, boolean force)
	{
		if (force || backgroundColor != color) {
			backgroundColor = color;
			CommandWriter stream = getStream();
			if (stream != null) {
				stream.beginCommand(getDialogId(), widgetId, classId, 0x03);
				// The flag is false on the last argument of each command and true on those before
				// it.
				stream.writeInt(color, false);
				stream.send();
			}
		}
	}

	long registerBitmap(Bitmap bmp)
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		return dialog.getBitmapKey(bmp);
	}

	void removeWidget(ScupWidgetBase widget)
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		dialog.removeWidget(widget);
	}

	String getString(int resId)
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		return dialog.loadString(resId);
	}

	private void updateHeight(int height, boolean force)
	{
		if (force || this.height != height)
		{
			this.height = height;
			CommandWriter stream = getStream();
			if (stream != null) {
				// Opcode 0x02 is height, 0x01 is width, 0x03 is color, 0x04 is the image and 0x07
				// is the margins.
				stream.beginCommand(getDialogId(), widgetId, classId, 0x02);
				stream.writeInt(height, false);
				stream.send();
			}
		}
	}

	void addWidget(ScupWidgetBase widget)
	{
		if (dialog == null) throw new IllegalStateException("Widget is already destroyed.");
		dialog.addWidget(widget);
	}

	private void updateWidth(int width, boolean force)
	{
		if (force || this.width != width)
		{
			this.width = width;
			CommandWriter stream = getStream();
			if (stream != null) {
				stream.beginCommand(getDialogId(), widgetId, classId, 0x01);
				stream.writeInt(width, false);
				stream.send();
			}
		}
	}

	// Registers the widget again and resends its whole state.
	void sendState()
	{
		// Re-registers first, then sends size, margins, color and image, and leaves visibility for
		// last.
		addWidget(this);
		updateWidth(width, true);
		updateHeight(height, true);
		updateMargins(marginLeft, marginTop, marginRight, marginBottom, true);
		updateBackgroundColor(backgroundColor, true);
		updateBackgroundImage(backgroundImage, true);
		if (visible) {
			show();
		}
		else
		{
			hide();
		}
	}

	/**
	 * Unlike the other update methods, this sends on every call whether or not the values changed,
	 * and ignores force.
	 */
	private void updateMargins(float left, float top, float right, float bottom, boolean force)
	{
		// Validation comes before any field is written, so a throw leaves all four old margins in
		// place.
		if (left < 0 || top < 0 || right < 0 || bottom < 0)
		{
			throw new IllegalArgumentException("margin value can not be negative");
		}

		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;

		CommandWriter stream = getStream();
		if (stream != null)
		{
			stream.beginCommand(getDialogId(), getId(), classId, 0x07);
			stream.writeFloat(marginLeft, true);
			stream.writeFloat(marginTop, true);
			stream.writeFloat(marginRight, true);
			stream.writeFloat(marginBottom, false);
			stream.send();
		}
	}

	private void updateBackgroundImage(Bitmap bitmap, boolean force)
	{
		// The key is fetched before the comparison, so the bitmap is registered with the dialog
		// even when it matches; the comparison is by reference, not content.
		long key = registerBitmap(bitmap);
		if (force || backgroundImage != bitmap)
		{
			backgroundImage = bitmap;
			CommandWriter stream = getStream();
			if (stream != null)
			{
				stream.beginCommand(getDialogId(), widgetId, classId, 0x04);
				stream.writeBitmap(key, bitmap, false);
				stream.send();
			}
		}
	}

	/**
	 * Always throws, naming the widget in the message.
	 */
	int getClassId2()
	{
		throw new IllegalStateException("(" + this + ") widget is undefined the getClassId() function");
	}
}
