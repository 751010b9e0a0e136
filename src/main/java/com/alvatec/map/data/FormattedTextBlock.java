package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.fi;
import nbisdk.nx;

/**
 * This class represents a block containing formatted text objects.
 *
 */
public class FormattedTextBlock implements NBIObject {
    private nx block;

    /**
     * Constructor for the FormattedTextBlock class.
     *
     * @param block An object describing the internal formatted text block object.
     */
    public FormattedTextBlock(Object block) {
        // The object must be an nx, otherwise the cast throws ClassCastException.
        this.block = (nx) block;
    }

    /**
     * Adds a formatted text object to the end of the block of formatted text objects.
     * @param formattedText The formatted text object to be added to the block.
     */
    public void addFormattedText(FormattedText formattedText) {
        // The argument's internal fi is passed to a. A FormattedText from the no-argument
        // constructor supplies null.
        block.a((fi) formattedText.getInternalObject());
    }

    /**
     * Get a formatted text object.
     * @param index The index of the formatted text object.
     * @return A formatted text object specified by index.
     * @throws IndexOutOfBoundsException
     */
    public FormattedText getFormattedText(int index)
        throws IndexOutOfBoundsException {
        // Each call wraps what aX returns in a new FormattedText. Use indexes from 0 to
        // getFormattedTextCount() - 1.
        return new FormattedText(block.aX(index));
    }

    /**
     * Get the number of formatted text objects in the block.
     * @return The number of formatted text objects in the block.
     */
    public int getFormattedTextCount() {
        return block.getFormattedTextCount();
    }

    /**
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return block;
    }
}
