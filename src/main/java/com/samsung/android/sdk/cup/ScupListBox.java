package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The ScupListBox displays a scrollable list box in a custom dialog.<br>
 * <i>i.     Support for a maximum of 128 items.<br>
 * ii.    Customization of item's background colors and images.<br>
 * iii.    A main text and a sub text per item, with adjustable size and color.<br>
 * iv.    An icon per item.<br>
 * v.     A button per item with various types (check, radio, more, text, slide, user images).<br>
 * vi.    Each item can be removed or added dynamically.<br>
 * vii.    Items can be cleared all at once.<br></i>
 */
public class ScupListBox extends ScupWidgetBase {
	/**
	 * The constant value of maximum items
	 */
	public static final int ITEM_MAX = 128;

	/**
	 * The number of item states
	 * <p>
	 * {@link #setItemBackgroundColor(int[])} and {@link #setItemBackgroundImage(Bitmap[])} use this state type
	 */
	public static final int ITEM_STATE_MAX = 2;

	/**
	 * The normal state of item
	 */
	public static final int ITEM_STATE_NORMAL = 0;

	/**
	 * The press state of item
	 */
	public static final int ITEM_STATE_PUSH = 1;

	/**
	 * The type of item button
	 * <p>
	 * {@link #setItemButtonType(int, int)} uses this type
	 */
	public static final int ITEM_BUTTON_NONE = 0;

	/**
	 * The type of item button
	 */
	public static final int ITEM_BUTTON_CHECK = 1;

	/**
	 * The type of item button
	 */
	public static final int ITEM_BUTTON_RADIO = 2;

	/**
	 * The type of item button
	 */
	public static final int ITEM_BUTTON_MORE = 3;

	/**
	 * The type of item button
	 */
	public static final int ITEM_BUTTON_TEXT = 4;

	/**
	 * The type of item button
	 */
	public static final int ITEM_BUTTON_SLIDE = 5;

	/**
	 * The type of item button
	 */
	public static final int ITEM_BUTTON_USER = 6;

	/**
	 * The number of item button types
	 */
	public static final int ITEM_BUTTON_MAX = 7;

	/**
	 * The number of item button states
	 * <p>
	 * {@link #setItemButtonTextColor(int[])} and {@link #setItemButtonImage(int, Bitmap[])} use this state type
	 */
	public static final int ITEM_BUTTON_STATE_MAX = 6;

	/**
	 * The normal state of item button
	 */
	public static final int ITEM_BUTTON_STATE_NORMAL = 0;

	/**
	 * The press state of item button
	 */
	public static final int ITEM_BUTTON_STATE_PUSH = 1;

	/**
	 * The disable state of item button
	 */
	public static final int ITEM_BUTTON_STATE_DISABLE = 2;

	/**
	 * The select normal state of item button
	 */
	public static final int ITEM_BUTTON_STATE_SELECT_NORMAL = 3;

	/**
	 * The select press state of item button
	 */
	public static final int ITEM_BUTTON_STATE_SELECT_PUSH = 4;

	/**
	 * The select disable state of item button
	 */
	public static final int ITEM_BUTTON_STATE_SELECT_DISABLE = 5;

	/**
	 * Per-item state kept locally so sendState can replay it after reconnecting.
	 */
	private static class ListItem {
		int mainTextColor = -1;
		int subTextColor = Color.GRAY;
		boolean enabled = true;

		int buttonType = ITEM_BUTTON_NONE;
		String mainText = null;
		String subText = null;

		String buttonText = null;
		boolean selected = false;
		/**
		 * -1 means no group. getItemButtonGroup returns it as is, and sendState resends only other
		 * values.
		 */
		int buttonGroup = -1;
		boolean buttonEnabled = true;
	}

	/**
	 * This listener is used to process when items are clicked
	 */
	public interface ItemClickListener {
		/**
		 * This method will be invoked when item is clicked.
		 * 
		 * @param widget
		 *            The instance of ScupListBox
		 * @param itemId
		 *            The id of clicked item
		 * @param buttonId
		 *            The id of clicked button
		 * @param selected
		 *            The selection state reported with the click
		 */
		void onClick(ScupListBox widget, int itemId, int buttonId, boolean selected);
	}

	/**
	 * This listener is used to process when state of button is changed
	 */
	public interface ItemButtonStateChangeListener {
		/**
		 * This method will be invoked when state of button is changed
		 * 
		 * @param widget
		 *            The instance of ScupListBox
		 * @param itemId
		 *            The id of the item
		 * @param buttonId
		 *            The id of the button
		 * @param selected
		 *            The new selection state of the button
		 */
		void onStateChange(ScupListBox widget, int itemId, int buttonId, boolean selected);
	}

	private ItemClickListener itemClickListener = null;
	private ItemButtonStateChangeListener itemButtonStateChangeListener = null;

	private final SparseArray<ListItem> items = new SparseArray<ListItem>();

	private float mainTextSize = 12.5f;
	private float subTextSize = 7.5f;

	private long backgroundImageHash = 0;
	private Bitmap backgroundImage;

	private final long[] backgroundImageHashes = new long[ITEM_STATE_MAX];
	private final Bitmap[] backgroundImages = new Bitmap[ITEM_STATE_MAX];

	private final HashMap<Integer, Bitmap[]> itemButtonImages = new HashMap<Integer, Bitmap[]>();
	private final HashMap<Integer, Bitmap> itemIcons = new HashMap<Integer, Bitmap>();

	private int mainTextColor = Color.WHITE;
	private int subTextColor = Color.GRAY;

	private final int[] backgroundColors = new int[ITEM_STATE_MAX];
	private final int[] buttonTextColors = new int[ITEM_BUTTON_STATE_MAX];

	public ScupListBox(ScupDialog dialog) {
		// 5 is the same class id returned by getClassId2, checked in filterResult and written in
		// every command.
		super(dialog, 5);

		backgroundColors[ITEM_STATE_NORMAL] = Color.BLACK;
		backgroundColors[ITEM_STATE_PUSH] = 0xFF3E3B39;

		for (int i = 0; i < ITEM_BUTTON_STATE_MAX; i++)
			buttonTextColors[i] = Color.WHITE;
	}

	/**
	 * Appends a new item at the end of list box.<br>
	 * In order for ScupListBox to identify each item that is added, it uses item ID as parameter.
	 * <p>
	 * 
	 * @param id
	 *            The id of new item. Values less than 0 cannot be used.
	 * @param mainText
	 *            The main text of new item that must be displayed
	 * 
	 * @throws IllegalArgumentException
	 *             If the number of item over than ITEM_MAX(128), mainText is null, id is negative or already used
	 */
	public void addItem(int id, String mainText) {
		appendItem(id, mainText, false);
	}

	/**
	 * Appends a new item at the end of list box, it is only used for this class.<br>
	 * In order for ScupListBox to identify each item that is added, it uses item ID as parameter.
	 * <p>
	 * 
	 * @param id
	 *            The id of new item. Values less than 0 cannot be used.
	 * @param mainText
	 *            The main text of new item that must be displayed
	 * @param forced
	 *            Apply command to CUP framework
	 */
	private void appendItem(int id, String mainText, boolean forced) {
		// The count check runs first for non-forced calls: with 128 items any further add throws,
		// whatever the id.
		if (!forced && items.size() >= ITEM_MAX)
			throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);
		if (mainText == null)
			throw new IllegalArgumentException("mainText can not be null");
		if (id < 0)
			throw new IllegalArgumentException("id can not be negative");
		// The duplicate check applies only when not forced.
		if (!forced && items.get(id) != null)
			throw new IllegalArgumentException("The Duplicated item ID");

		ListItem i = items.get(id);
		if (!forced && i != null)
			return;

		// An entry is created only when absent, so a forced call never replaces existing state
		// such as selection, texts or button settings. The mainText argument then goes only into
		// the command.
		if (i == null) {
			i = new ListItem();
			i.mainText = mainText;
			items.put(id, i);
		}

		// Local state is recorded before sending. With no communicator the change stays local for
		// sendState to replay.
		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 16);
			// In every command here, each write but the last passes true and the last passes
			// false.
			commandWriter.writeInt(id, true);
			commandWriter.writeString(mainText, false);
			commandWriter.send();
		}
	}

	@Override
	public void destroy() {
		// The loop bound uses backgroundImageHashes, which has the same ITEM_STATE_MAX length as
		// backgroundImages. Only bitmap references are dropped; the hashes are kept.
		for (int i = 0; i < backgroundImageHashes.length; i++)
			backgroundImages[i] = null;

		backgroundImage = null;

		super.destroy();
	}

	/**
	 * Gets the button group ID of currently set item's button<br>
	 * Each items selection button is grouped when the type is set to ITEM_BUTTON_RADIO.<br>
	 * Same group IDs are grouped to behave like radio buttons.
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return The button group ID of item, -1 if none is set
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public int getItemButtonGroup(int id) {
		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.buttonGroup;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Gets the text of the button of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return The text of the button of the item if it is set
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public String getItemButtonText(int id) {
		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.buttonText;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Gets button text color of each state<br>
	 * This color type uses ScupListBox.ITEM_BUTTON_STATE_XXXX types
	 * 
	 * @return The button text color of each state
	 * 
	 * @see #setItemButtonTextColor(int[])
	 */
	public int[] getItemButtonTextColor() {
		// Returns the stored array itself. Writes into it change the local colors but send
		// nothing.
		return buttonTextColors;
	}

	/**
	 * Gets the type of button of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return The type of button of item
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public int getItemButtonType(int id) {
		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.buttonType;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Gets the main text of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return The main text of the item if it is set
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public String getItemMainText(int id) {

		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.mainText;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Gets main text color of items<br>
	 * The default color is Color.WHITE
	 * 
	 * @return main text color
	 * 
	 * @see #setItemMainTextColor(int)
	 */
	public int getItemMainTextColor() {
		return mainTextColor;
	}

	/**
	 * Gets main text size of items<br>
	 * This function only returns main text size of ScupListBox, so property of item may be different.
	 * 
	 * @return main text size
	 * 
	 * @see #setItemMainTextSize(float)
	 */
	public float getItemMainTextSize() {
		return mainTextSize;
	}

	/**
	 * Gets the sub text of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return The sub text of the item if it is set
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public String getItemSubText(int id) {
		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.subText;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Gets sub text color of items<br>
	 * The default color is Color.GRAY
	 * 
	 * @return sub text color
	 * 
	 * @see #setItemSubTextColor(int)
	 */
	public int getItemSubTextColor() {
		return subTextColor;
	}

	/**
	 * Gets sub text size of items<br>
	 * This function only returns sub text size of ScupListBox, so property of item may be different.
	 * 
	 * @return sub text size
	 * 
	 * @see #setItemSubTextSize(float)
	 */
	public float getItemSubTextSize() {
		return subTextSize;
	}

	/**
	 * Inserts new item to list box.<br>
	 * If there is already an item on the index position, the item to be added will be located at the index and the item at index will be moved to the position
	 * followed.
	 * <p>
	 * 
	 * @param index
	 *            Specifies where the item needs to be inserted. Must not be negative or greater than the number of items.
	 * 
	 * @param id
	 *            ID of the new item that is being added. If there are duplicated IDs in current items, an Exception is thrown.
	 * 
	 * @param mainText
	 *            Item's main text that must be visible
	 * 
	 * @throws IllegalArgumentException
	 *             If the number of item over than ITEM_MAX(128), mainText is null, index or id is negative or id is already used
	 * 
	 * @throws IndexOutOfBoundsException
	 *             If range of the index over the size of total item.
	 */
	public void insertItem(int index, int id, String mainText) {

		if (items.size() >= ITEM_MAX)
			throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);

		if (index < 0)
			throw new IllegalArgumentException("index can not be negative");

		// index may equal items.size(), which places the item at the end. With 3 items, valid
		// indexes are 0 to 3.
		if (index > items.size())
			throw new IndexOutOfBoundsException("index can not be over than number of total item.");

		if (id < 0)
			throw new IllegalArgumentException("id can not be negative");

		if (mainText == null)
			throw new IllegalArgumentException("mainText can not be null");

		if (items.get(id) != null)
			throw new IllegalArgumentException("The Duplicated item ID");

		ListItem item = items.get(id);
		if (item != null)
			return;

		// The index goes only into the command. The local SparseArray is keyed and ordered by id,
		// not by position.
		item = new ListItem();
		item.mainText = mainText;
		items.put(id, item);

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 17);
			commandWriter.writeInt(index, true);
			commandWriter.writeInt(id, true);
			commandWriter.writeString(mainText, false);
			commandWriter.send();
		}
	}

	/**
	 * Gets whether the button of currently set item is enabled or not
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return If the button of currently set item is enabled, this value is true, or not, false
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public boolean isItemButtonEnabled(int id) {

		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.buttonEnabled;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Gets whether the button of currently set item is selected or not
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return If the button of currently set item is selected, this value is true, or not, false
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public boolean isItemButtonSelected(int id) {

		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.selected;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Gets whether the item is enabled or not
	 * 
	 * @param id
	 *            The id of item
	 * 
	 * @return If the item is enabled, this value is true, or not, false
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public boolean isItemEnabled(int id) {
		ListItem i = (ListItem) items.get(id);
		if (i != null) {
			return i.enabled;
		} else {
			throw new IllegalArgumentException("Invalid item id");
		}
	}

	/**
	 * Removes specified item from the list box.
	 * 
	 * @param id
	 *            ID of the item that needs to be removed.
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void removeItem(int id) {
		ListItem i = (ListItem) items.get(id);
		if (i == null) {
			throw new IllegalArgumentException("Invalid item ID");
		}

		items.remove(id);
		itemIcons.remove(id);
		itemButtonImages.remove(id);

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 42);
			commandWriter.writeInt(id, false);
			commandWriter.send();
		}
	}

	/**
	 * Removes all items in list box.
	 */
	public void removeItemAll() {
		items.clear();
		itemIcons.clear();
		itemButtonImages.clear();

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 43);
			commandWriter.writeEmpty();
			commandWriter.send();
		}
	}

	/**
	 * Sets background color of items<br>
	 * The color is used for both the normal state and the pressed state.
	 * 
	 * @param color
	 *            color of item
	 * 
	 * @see #setItemBackgroundColor(int[])
	 */
	public void setItemBackgroundColor(int color) {
		// One color for both states, sent as a single int (command 38). The array overload uses
		// command 39 instead.
		backgroundColors[ITEM_STATE_PUSH] = backgroundColors[ITEM_STATE_NORMAL] = color;

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 38);
			commandWriter.writeInt(color, false);
			commandWriter.send();
		}
	}

	/**
	 * Sets background colors of items for each state<br>
	 * This color type uses ScupListBox.ITEM_STATE_XXXX types
	 * 
	 * @param colors
	 *            colors of item, one per state
	 * 
	 * @throws IllegalArgumentException
	 *             If the ITEM_STATE_MAX(2) is not equal to array size of color
	 */
	public void setItemBackgroundColor(int[] colors) {
		// Exactly ITEM_STATE_MAX entries are required; null is rejected with the same message.
		if (colors == null || colors.length != ITEM_STATE_MAX)
			throw new IllegalArgumentException("Array size of color must be " + ITEM_STATE_MAX);

		backgroundColors[ITEM_STATE_NORMAL] = colors[ITEM_STATE_NORMAL];
		backgroundColors[ITEM_STATE_PUSH] = colors[ITEM_STATE_PUSH];

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 39);
			commandWriter.writeIntArray(colors, false);
			commandWriter.send();
		}
	}

	/**
	 * Sets one background image for the items.
	 * 
	 * @param image
	 *            Image used as background of the items
	 */
	public void setItemBackgroundImage(Bitmap image) {
		updateBackgroundImage(image, false);
	}

	/**
	 * Sets one background image for the items.
	 * 
	 * @param resId
	 *            Drawable resource ID of the image
	 */
	public void setItemBackgroundImage(int resId) {
		setItemBackgroundImage(getBitmap(resId));
	}

	/**
	 * Sets background images of items for each state<br>
	 * This image type uses ScupListBox.ITEM_STATE_XXXX types
	 * 
	 * @param images
	 *            images of item, one per state
	 * 
	 * @throws IllegalArgumentException
	 *             If the ITEM_STATE_MAX(2) is not equal to array size of images
	 */
	public void setItemBackgroundImage(Bitmap[] images) {
		updateBackgroundImages(images, false);
	}

	/**
	 * Sets background images of items for each state<br>
	 * This image type uses ScupListBox.ITEM_STATE_XXXX types
	 * 
	 * @param resIds
	 *            Drawable resource IDs of the images, one per state
	 * 
	 * @throws IllegalArgumentException
	 *             If the ITEM_STATE_MAX(2) is not equal to array size of resIds
	 */
	public void setItemBackgroundImage(int[] resIds) {
		if (resIds == null || resIds.length != ITEM_STATE_MAX)
			throw new IllegalArgumentException("Array size of bitmap must be " + ITEM_STATE_MAX);

		// The length is checked above so the array passed on always has ITEM_STATE_MAX entries.
		Bitmap[] images = new Bitmap[resIds.length];
		for (int i = 0; i < resIds.length; i++)
			images[i] = getBitmap(resIds[i]);

		setItemBackgroundImage(images);
	}

	/**
	 * Enable or disable the button of the item<br>
	 * Enables or disables the interaction of the button.
	 * 
	 * @param id
	 *            The id of item
	 * @param enable
	 *            True: enable, False: disable
	 * 
	 * @see #setItemButtonType(int, int)
	 */
	public void setItemButtonEnabled(int id, boolean enable) {
		updateItemButtonEnabled(id, enable, false);
	}

	/**
	 * Sets the group ID of the button and group the buttons with same ID.<br>
	 * Each items selection button is grouped when the type is set to ITEM_BUTTON_RADIO.<br>
	 * Same group (ID) are grouped to behave like radio buttons.
	 * 
	 * @param id
	 *            The id of item
	 * @param group
	 *            The group ID of radio button
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemButtonGroup(int id, int group) {
		updateItemButtonGroup(id, group, false);
	}

	/**
	 * Sets the images of the button of the item, one per button state<br>
	 * The button type of the item is switched to {@link #ITEM_BUTTON_USER}.
	 * 
	 * @param id
	 *            The id of item
	 * @param image
	 *            The images indexed by ScupListBox.ITEM_BUTTON_STATE_XXXX types
	 * 
	 * @throws IllegalArgumentException
	 *             If the image count is not ITEM_BUTTON_STATE_MAX(6) or no item has the given id
	 */
	public void setItemButtonImage(int id, Bitmap[] image) {
		updateItemButtonImages(id, image, false);
	}

	/**
	 * Sets the images of the button of the item, one per button state<br>
	 * The button type of the item is switched to {@link #ITEM_BUTTON_USER}.
	 * 
	 * @param id
	 *            The id of item
	 * @param resIds
	 *            Drawable resource IDs indexed by ScupListBox.ITEM_BUTTON_STATE_XXXX types
	 * 
	 * @throws IllegalArgumentException
	 *             If the image count is not ITEM_BUTTON_STATE_MAX(6) or no item has the given id
	 */
	public void setItemButtonImage(int id, int[] resIds) {
		if (resIds == null || resIds.length != ITEM_BUTTON_STATE_MAX)
			throw new IllegalArgumentException("Array size of bitmap must be " + ITEM_BUTTON_STATE_MAX);

		// All bitmaps are loaded before the item id is checked in updateItemButtonImages.
		Bitmap[] images = new Bitmap[resIds.length];
		for (int i = 0; i < resIds.length; i++)
			images[i] = getBitmap(resIds[i]);

		setItemButtonImage(id, images);
	}

	/**
	 * Specifies whether the button of currently set item is selected or not
	 * 
	 * @param id
	 *            The id of item
	 * @param selected
	 *            If select this button, this value is true, or not, false
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemButtonSelected(int id, boolean selected) {
		updateItemSelected(id, selected, false);
	}

	/**
	 * Specifies the ItemButtonStateChangeListener
	 * 
	 * @param listener
	 *            The ItemButtonStateChangeListener to use
	 */
	public void setItemButtonStateChangeListener(ItemButtonStateChangeListener listener) {
		itemButtonStateChangeListener = listener;

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 48);
			// The remote side receives only the listener's hashCode, or 0 for none. filterResult
			// checks incoming events against this value.
			commandWriter.writeInt(listener != null ? listener.hashCode() : 0, false);
			commandWriter.send();
		}
	}

	/**
	 * Specifies the text of the button<br>
	 * Setting a text also switches the button type of the item to ITEM_BUTTON_TEXT.
	 * 
	 * @param id
	 *            The id of item
	 * @param resId
	 *            String resource ID of the text of the button
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemButtonText(int id, int resId) {
		setItemButtonText(id, getString(resId));
	}

	/**
	 * Sets the text of the button<br>
	 * Setting a text also switches the button type of the item to ITEM_BUTTON_TEXT.
	 * 
	 * @param id
	 *            The id of item
	 * @param text
	 *            The text of the button
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemButtonText(int id, String text) {
		updateItemButtonText(id, text, false);
	}

	/**
	 * Specifies one button text color for all states
	 * 
	 * @param color
	 *            color of button text
	 */
	public void setItemButtonTextColor(int color) {
		for (int i = 0; i < ITEM_BUTTON_STATE_MAX; i++)
			buttonTextColors[i] = color;

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 29);
			commandWriter.writeInt(color, false);
			commandWriter.send();
		}
	}

	/**
	 * Specifies button text color of each state<br>
	 * This color type uses ScupListBox.ITEM_BUTTON_STATE_XXXX types
	 * 
	 * @param colors
	 *            colors of button text, one per state
	 * 
	 * @throws IllegalArgumentException
	 *             If the ITEM_BUTTON_STATE_MAX(6) is not equal to array size of color
	 */
	public void setItemButtonTextColor(int[] colors) {
		if (colors == null || colors.length != ITEM_BUTTON_STATE_MAX)
			throw new IllegalArgumentException("Array size of color must be " + ITEM_BUTTON_STATE_MAX);

		for (int i = 0; i < ITEM_BUTTON_STATE_MAX; i++)
			buttonTextColors[i] = colors[i];

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 30);
			commandWriter.writeIntArray(colors, false);
			commandWriter.send();
		}
	}

	/**
	 * Sets the button type of item
	 * 
	 * @param id
	 *            The id of item
	 * @param type
	 *            The style of button<br>
	 * 
	 *            <li>ITEM_BUTTON_NONE - Do not use the button in this item <li>ITEM_BUTTON_CHECK - Use check button in this item<br>
	 *            <li>ITEM_BUTTON_RADIO - Use radio button in this item<br>
	 *            <li>ITEM_BUTTON_MORE - Use more button in this item<br>
	 *            <li>ITEM_BUTTON_TEXT - Use text button in this item<br>
	 *            <li>ITEM_BUTTON_SLIDE - Use slide button in this item<br>
	 *            <li>ITEM_BUTTON_USER - Use user button in this item<br>
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id or the type is invalid
	 */
	public void setItemButtonType(int id, int type) {
		updateItemButtonType(id, type, false);
	}

	/**
	 * Specifies the ItemClickListener
	 * 
	 * @param listener
	 *            The ItemClickListener to use
	 */
	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;

		CommandWriter commandWriter = getCommunicator();
		if (commandWriter != null) {
			commandWriter.beginCommand(getDialogId(), getId(), 5, 40);
			// The hashCode, or 0 for none, is what filterResult later matches click events
			// against.
			commandWriter.writeInt(listener != null ? listener.hashCode() : 0, false);
			commandWriter.send();
		}
	}

	/**
	 * Specifies whether the item is enabled or not
	 * 
	 * @param id
	 *            The id of item
	 * @param enable
	 *            True: enable, False: disable
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemEnabled(int id, boolean enable) {
		updateItemEnabled(id, enable, false);
	}

	/**
	 * Sets the icon of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * @param image
	 *            Bitmap of the icon to be set in item
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemIcon(int id, Bitmap image) {
		updateItemIcon(id, image, false);
	}

	/**
	 * Sets the icon of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * @param resId
	 *            Drawable resource ID of the icon
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemIcon(int id, int resId) {
		setItemIcon(id, getBitmap(resId));
	}

	/**
	 * Sets the main text of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * @param resId
	 *            String resource ID of the main text
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemMainText(int id, int resId) {
		setItemMainText(id, getString(resId));
	}

	/**
	 * Sets the main text of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * @param mainText
	 *            The main text
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id or mainText is null
	 */
	public void setItemMainText(int id, String mainText) {
		updateItemMainText(id, mainText, false);
	}

	/**
	 * Set main text color
	 * 
	 * @param color
	 *            color of text
	 */
	public void setItemMainTextColor(int color) {
		updateWidth(color, false);
	}

	/**
	 * Sets font size of main text in list item.
	 * 
	 * @param size
	 *            size of main text, greater than 0 and at most 64
	 */
	public void setItemMainTextSize(float size) {
		updateMainTextSize(size, false);
	}

	/**
	 * Sets the sub text of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * @param resId
	 *            String resource ID of the sub text
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id
	 */
	public void setItemSubText(int id, int resId) {
		setItemSubText(id, getString(resId));
	}

	/**
	 * Sets the sub text of currently set item
	 * 
	 * @param id
	 *            The id of item
	 * @param subText
	 *            The sub text
	 * 
	 * @throws IllegalArgumentException
	 *             If no item has the given id or subText is null
	 */
	public void setItemSubText(int id, String subText) {
		updateItemSubText(id, subText, false);
	}

	/**
	 * Set sub text color for whole item
	 * 
	 * @param color
	 *            color of sub text
	 */
	public void setItemSubTextColor(int color) {
		updateHeight(color, false);
	}

	/**
	 * Sets font size of sub text in list item.
	 * 
	 * @param size
	 *            size of sub text, greater than 0 and at most 64
	 */
	public void setItemSubTextSize(float size) {
		updateSubTextSize(size, false);
	}

	@Override
	int getClassId2() {
		return 5;
	}

	@Override
	int filterResult(int targetId, int classId, int funcId, ByteBuffer buffer, int position) {
		// For another widget the position is returned unchanged, so nothing of the message is
		// consumed.
		if (targetId != getId())
			return position;

		if (classId != 5) {
			Log.e("CUP", "Dispatch failed. classId = 5, dispatch classId = " + classId);
			return position;
		}

		// Reset for every message; any nonzero selected byte counts as true.
		boolean selected = false;

		// Click record layout, each field preceded by a one-byte type tag (3 before a four-byte
		// int, 1 before a single byte). The offsets are: tag 0, listener hash 1, tag 5, type 6,
		// tag 7, item id 8, tag 12, button id 13, tag 17, selected 18. The record is therefore 19
		// bytes long.
		if (funcId == 41) {
			// item click: listener hash, type, item id, button id, selected
			if (CommandWriter.readType(buffer, position) != 3) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				// On a bad tag the returned position points just past that tag, not back at the
				// start of the record.
				return position + 1;
			}
			int listener = CommandWriter.readInt(buffer, position + 1);

			if (CommandWriter.readType(buffer, position + 5) != 1) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 6;
			}
			byte type = CommandWriter.readByte(buffer, position + 6);

			if (CommandWriter.readType(buffer, position + 7) != 3) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 8;
			}
			int itemId = CommandWriter.readInt(buffer, position + 8);

			if (CommandWriter.readType(buffer, position + 12) != 3) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 13;
			}
			int buttonId = CommandWriter.readInt(buffer, position + 13);

			if (CommandWriter.readType(buffer, position + 17) != 1) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 18;
			}
			if (CommandWriter.readByte(buffer, position + 18) != 0)
				selected = true;

			position += 19;

			// The click is delivered only when the hash matches the one sent by
			// setItemClickListener and the type byte is 0. Events for a listener that has since
			// been replaced or cleared are dropped.
			if (itemClickListener != null && itemClickListener.hashCode() == listener && type == 0)
				itemClickListener.onClick(this, itemId, buttonId, selected);

		} else if (funcId == 3) {
			// item selection: item id, selected
			if (CommandWriter.readType(buffer, position) != 3) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 1;
			}
			int itemId = CommandWriter.readInt(buffer, position + 1);

			if (CommandWriter.readType(buffer, position + 5) != 1) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 6;
			}
			if (CommandWriter.readByte(buffer, position + 6) != 0)
				selected = true;

			position += 7;

			// Selection updates for unknown ids are ignored rather than rejected.
			ListItem i = (ListItem) items.get(itemId);
			if (i != null) {
				i.selected = selected;
			}

		} else if (funcId == 48) {
			// button state change: listener hash, type, item id, button id, selected
			if (CommandWriter.readType(buffer, position) != 3) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 1;
			}
			int listener = CommandWriter.readInt(buffer, position + 1);

			if (CommandWriter.readType(buffer, position + 5) != 1) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 6;
			}
			byte type = CommandWriter.readByte(buffer, position + 6);

			if (CommandWriter.readType(buffer, position + 7) != 3) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 8;
			}
			int itemId = CommandWriter.readInt(buffer, position + 8);

			if (CommandWriter.readType(buffer, position + 12) != 3) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 13;
			}
			int buttonId = CommandWriter.readInt(buffer, position + 13);

			if (CommandWriter.readType(buffer, position + 17) != 1) {
				Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
				return position + 18;
			}
			if (CommandWriter.readByte(buffer, position + 18) != 0)
				selected = true;

			position += 19;

			// The local flag is updated before, and regardless of, the listener check below.
			ListItem i = (ListItem) items.get(itemId);
			if (i != null) {
				i.selected = selected;
			}

			// Same matching as the click path, but the type byte must be 1 here.
			if (itemButtonStateChangeListener != null && itemButtonStateChangeListener.hashCode() == listener && type == 1)
				itemButtonStateChangeListener.onStateChange(this, itemId, buttonId, selected);

		} else {
			Log.e("CUP", "Command interpreter error.(func id is invalid) " + classId + ", " + funcId);
		}

		// Position is advanced past the record only for a known funcId. An unknown funcId leaves
		// it where it was.
		return position;
	}

	/**
	 * Replays the whole local state after the base state. Every update passes isRestore=true so
	 * their change checks do not suppress the resend.
	 */
	@Override
	void sendState() {
		super.sendState();

		updateWidth(mainTextColor, true);
		updateHeight(subTextColor, true);
		updateBackgroundImage(backgroundImage, true);
		updateMainTextSize(mainTextSize, true);
		updateSubTextSize(subTextSize, true);
		setItemBackgroundColor(backgroundColors);
		setItemButtonTextColor(buttonTextColors);
		if (backgroundImages[ITEM_STATE_NORMAL] != null || backgroundImages[ITEM_STATE_PUSH] != null)
			updateBackgroundImages(backgroundImages, true);

		// Re-registers both listeners so the remote side holds the current hash codes that
		// filterResult matches against.
		setItemClickListener(itemClickListener);
		setItemButtonStateChangeListener(itemButtonStateChangeListener);

		for (int i = 0; i < items.size(); i++) {
			ListItem item = items.valueAt(i);
			int id = items.keyAt(i);
			if (item == null)
				continue;

			// A forced append reuses the existing ListItem and only resends it. Items go out in
			// SparseArray order, which is ascending id, so positions given earlier to insertItem
			// are not replayed.
			appendItem(id, item.mainText, true);

			if (item.subText != null)
				updateItemSubText(id, item.subText, true);

			// Only values that differ from the ListItem defaults are resent.
			if (!item.enabled)
				updateItemEnabled(id, item.enabled, true);

			if (item.buttonType != ITEM_BUTTON_NONE)
				updateItemButtonType(id, item.buttonType, true);

			if (item.buttonText != null)
				updateItemButtonText(id, item.buttonText, true);
		}

		// Icons go after every item has been appended, since updateItemIcon throws for an id not
		// in items.
		for (Integer key : itemIcons.keySet())
			updateItemIcon(key, itemIcons.get(key), true);

		// Second pass: selection, button enable, group and, once more, type and text are sent
		// after the icons.
		for (int i = 0; i < items.size(); i++) {
			ListItem item = items.valueAt(i);
			int id = items.keyAt(i);
			if (item == null)
				continue;

			if (item.selected)
				updateItemSelected(id, item.selected, true);

			if (!item.buttonEnabled)
				updateItemButtonEnabled(id, item.buttonEnabled, true);

			if (item.buttonType != ITEM_BUTTON_NONE)
				updateItemButtonType(id, item.buttonType, true);

			if (item.buttonText != null)
				updateItemButtonText(id, item.buttonText, true);

			if (item.buttonGroup != -1)
				updateItemButtonGroup(id, item.buttonGroup, true);
		}

		// Button images go last. updateItemButtonImages also sets the type to ITEM_BUTTON_USER
		// through setItemButtonType.
		for (Integer key : itemButtonImages.keySet())
			updateItemButtonImages(key, itemButtonImages.get(key), true);
	}

	private void updateItemButtonText(int id, String text, boolean isRestore) {

		ListItem i = (ListItem) items.get(id);
		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Null text with no previous text is a no-op and leaves the button type untouched.
		if (text == null && i.buttonText == null)
			return;

		// The type is switched before the equality check, so even repeating the same text forces
		// ITEM_BUTTON_TEXT. This goes through the public setter, which sends only if the type
		// differs, also during restore.
		this.setItemButtonType(id, ITEM_BUTTON_TEXT);

		// Outside restore, identical text sends nothing.
		if (i.buttonText != null && text != null && i.buttonText.compareTo(text) == 0 && !isRestore)
			return;

		i.buttonText = text;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 27);
			cw.writeInt(id, true);
			cw.writeString(text, false);
			cw.send();
		}
	}

	private void updateItemMainText(int id, String mainText, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);

		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Null is rejected before the comparison below, which therefore always has a non-null
		// argument.
		if (mainText == null)
			throw new IllegalArgumentException("mainText can not be null");

		if (i.mainText != null && i.mainText.compareTo(mainText) == 0 && !isRestore)
			return;

		i.mainText = mainText;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 19);
			cw.writeInt(id, true);
			cw.writeString(mainText, false);
			cw.send();
		}
	}

	private void updateItemSubText(int id, String subText, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);

		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Null is rejected before the comparison below, which therefore always has a non-null
		// argument.
		if (subText == null)
			throw new IllegalArgumentException("subText can not be null");

		if (i.subText != null && i.subText.compareTo(subText) == 0 && !isRestore)
			return;

		i.subText = subText;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 22);
			cw.writeInt(id, true);
			cw.writeString(subText, false);
			cw.send();
		}
	}

	private void updateBackgroundImage(Bitmap image, boolean isRestore) {
		// The registerBitmap result is narrowed to int before being stored, compared and written
		// with the bitmap.
		int hash = (int) registerBitmap(image);
		// An unchanged registration value skips sending unless restoring.
		if (!isRestore && backgroundImageHash == hash)
			return;

		backgroundImageHash = hash;

		this.backgroundImage = image;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 35);
			cw.writeBitmap(hash, image, false);
			cw.send();
		}
	}

	/**
	 * Stores and sends subTextColor (command 24). Both setItemSubTextColor and sendState route
	 * through here.
	 */
	private void updateHeight(int color, boolean isRestore) {
		if (subTextColor == color && !isRestore)
			return;

		subTextColor = color;

		CommandWriter communicator = getCommunicator();
		if (communicator != null) {
			communicator.beginCommand(getDialogId(), this.getId(), 5, 24);
			communicator.writeInt(color, false);
			communicator.send();
		}
	}

	private void updateItemButtonEnabled(int id, boolean enable, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);
		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Outside restore, an unchanged flag sends nothing.
		if (i.buttonEnabled == enable && !isRestore)
			return;

		i.buttonEnabled = enable;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 47);
			cw.writeInt(id, true);
			cw.writeByte((byte) (enable ? 1 : 0), false);
			cw.send();
		}
	}

	private void updateItemButtonGroup(int id, int group, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);
		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Outside restore, an unchanged group sends nothing.
		if (i.buttonGroup == group && !isRestore)
			return;

		i.buttonGroup = group;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 32);
			cw.writeInt(id, true);
			cw.writeInt(group, false);
			cw.send();
		}
	}

	private void updateItemButtonImages(int id, Bitmap[] image, boolean isRestore) {
		// Length is checked before the item lookup, so a wrong-sized array throws even for an
		// unknown id.
		if (image == null || image.length != ITEM_BUTTON_STATE_MAX)
			throw new IllegalArgumentException("Array size of bitmap must be " + ITEM_BUTTON_STATE_MAX);

		ListItem i = (ListItem) items.get(id);
		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Setting images always switches the button type to ITEM_BUTTON_USER, even when the images
		// turn out unchanged.
		this.setItemButtonType(id, ITEM_BUTTON_USER);

		// One slot array per id is created here, kept in itemButtonImages and overwritten in place
		// afterwards.
		Bitmap[] image2 = (Bitmap[]) itemButtonImages.get(id);
		if (image2 == null) {
			image2 = new Bitmap[ITEM_BUTTON_STATE_MAX];
			for (int j = 0; j < ITEM_BUTTON_STATE_MAX; j++)
				image2[j] = null;

			itemButtonImages.put(id, image2);
		}

		int[] hash = new int[image.length];
		boolean isSame = true;

		for (int j = 0; j < hash.length; j++) {
			// Every image is registered, including unchanged ones.
			hash[j] = (int) registerBitmap(image[j]);
			Bitmap tmp = image2[j];

			// Bitmap.sameAs compares content, not identity. Any empty slot counts as a change, so
			// the first call for an id always sends.
			if (tmp == null || (tmp != null && !tmp.sameAs(image[j])))
				isSame = false;
		}

		if (isSame && !isRestore)
			return;

		for (int j = 0; j < hash.length; j++) {
			// Only references are kept; the caller's bitmaps are not copied.
			image2[j] = image[j];
		}

		itemButtonImages.put(id, image2);

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 33);
			cw.writeInt(id, true);
			cw.writeBitmaps(hash, image, false);
			cw.send();
		}
	}

	private void updateItemButtonType(int id, int type, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);
		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Valid types are 0 to 6, ITEM_BUTTON_NONE to ITEM_BUTTON_USER. ITEM_BUTTON_MAX itself is
		// rejected, and the value fits the byte written below.
		if (type < 0 || type >= ITEM_BUTTON_MAX)
			throw new IllegalArgumentException("type is invalid");

		// An unchanged type sends nothing outside restore.
		if (!isRestore && i.buttonType == type)
			return;

		i.buttonType = type;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 26);
			cw.writeInt(id, true);
			cw.writeByte((byte) type, false);
			cw.send();
		}
	}

	private void updateItemEnabled(int id, boolean enable, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);
		if (i == null)
			throw new IllegalArgumentException("Invalid item id");

		// Outside restore, an unchanged flag sends nothing.
		if (!isRestore && i.enabled == enable)
			return;

		i.enabled = enable;

		CommandWriter communicator = getCommunicator();
		if (communicator != null) {
			communicator.beginCommand(getDialogId(), this.getId(), 5, 25);
			communicator.writeInt(id, true);
			communicator.writeByte((byte) (enable ? 1 : 0), false);
			communicator.send();
		}
	}

	private void updateItemIcon(int id, Bitmap image, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);
		if (i == null)
			throw new IllegalArgumentException("Invalid item ID");

		Bitmap tmp;
		// A null placeholder is stored on first use, so the id stays in itemIcons and is replayed
		// by sendState even when nothing was sent.
		if (this.itemIcons.containsKey(id)) {
			tmp = itemIcons.get(id);
		} else {
			itemIcons.put(id, null);
			tmp = null;
		}

		// Registered before the change check, so an unchanged image is registered again.
		long hash = registerBitmap(image);

		// Compared by reference. A first call with a null image matches the placeholder and
		// returns without sending.
		if (tmp == image && !isRestore)
			return;
		itemIcons.put(id, image);

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 18);
			cw.writeInt(id, true);
			cw.writeBitmap(hash, image, false);
			cw.send();
		}
	}

	private void updateItemSelected(int id, boolean select, boolean isRestore) {
		ListItem i = (ListItem) items.get(id);
		if (i == null) {
			throw new IllegalArgumentException("Invalid item id");
		}
		// No change check: the flag is stored and sent every time.
		i.selected = select;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), getId(), 5, 31);
			cw.writeInt(id, true);
			cw.writeByte((byte) (select ? 1 : 0), false);
			cw.send();
		}
	}

	private void updateMainTextSize(float size, boolean isRestore) {
		// Accepts any size above 0 up to and including 64. For example 0.5 and 64 pass, while 0
		// and 64.1 throw.
		if (size <= 0 || size > 64)
			throw new IllegalArgumentException("size should be 1 ~ 64 value.");

		if (!isRestore && this.mainTextSize == size)
			return;

		this.mainTextSize = size;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), getId(), 5, 45);
			cw.writeFloat(size, false);
			cw.send();
		}
	}

	private void updateBackgroundImages(Bitmap[] images, boolean isRestore) {
		if (images == null || images.length != ITEM_STATE_MAX)
			throw new IllegalArgumentException("Array size of bitmap must be " + ITEM_STATE_MAX);

		int[] hash = new int[images.length];
		boolean isSame = true;

		for (int i = 0; i < hash.length; i++) {
			hash[i] = (int) registerBitmap(images[i]);
			// Change detection compares only the registration values against
			// backgroundImageHashes, not bitmap content.
			if (backgroundImageHashes[i] != hash[i])
				isSame = false;
		}

		if (isSame && !isRestore)
			return;

		for (int i = 0; i < hash.length; i++) {
			backgroundImageHashes[i] = hash[i];
			backgroundImages[i] = images[i];
		}

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), this.getId(), 5, 36);
			cw.writeBitmaps(hash, images, false);
			cw.send();
		}
	}

	private void updateSubTextSize(float size, boolean isRestore) {
		// Same range as the main text size: above 0, up to 64.
		if (size <= 0 || size > 64)
			throw new IllegalArgumentException("size should be 1 ~ 64 value.");

		if (!isRestore && this.subTextSize == size)
			return;

		this.subTextSize = size;

		CommandWriter cw = getCommunicator();
		if (cw != null) {
			cw.beginCommand(getDialogId(), getId(), 5, 46);
			cw.writeFloat(size, false);
			cw.send();
		}
	}

	/**
	 * Stores and sends mainTextColor (command 21). Both setItemMainTextColor and sendState route
	 * through here.
	 */
	private void updateWidth(int color, boolean isRestore) {
		if (mainTextColor == color && !isRestore)
			return;

		mainTextColor = color;

		CommandWriter communicator = getCommunicator();
		if (communicator != null) {
			communicator.beginCommand(getDialogId(), this.getId(), 5, 21);
			communicator.writeInt(color, false);
			communicator.send();
		}
	}
}
