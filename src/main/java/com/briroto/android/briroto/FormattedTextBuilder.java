package com.briroto.android.briroto;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.LinkedList;

/**
 * Builds styled text: bold and colored runs are opened with begin*, closed with end*, and the
 * result is read with toSpanned(). Also holds the search helpers that mark which characters of a
 * text match a search, for appendHighlighted.
 */
public class FormattedTextBuilder
{
    private final SpannableStringBuilder _builder = new SpannableStringBuilder();
    private final LinkedList<Integer> _boldStarts = new LinkedList<>();
    private final LinkedList<Integer> _colorStarts = new LinkedList<>();
    private final LinkedList<Integer> _colors = new LinkedList<>();

    public FormattedTextBuilder append(CharSequence text)
    {
        if (null != text)
        {
            _builder.append(text);
        }
        return this;
    }

    public FormattedTextBuilder append(char c)
    {
        _builder.append(c);
        return this;
    }

    public FormattedTextBuilder append(long value)
    {
        _builder.append(String.valueOf(value));
        return this;
    }

    public FormattedTextBuilder beginBold()
    {
        _boldStarts.push(_builder.length());
        return this;
    }

    public FormattedTextBuilder endBold()
    {
        if (!_boldStarts.isEmpty())
        {
            setSpan(new StyleSpan(Typeface.BOLD), _boldStarts.pop());
        }
        return this;
    }

    public FormattedTextBuilder beginColor(int color)
    {
        _colorStarts.push(_builder.length());
        _colors.push(color);
        return this;
    }

    public FormattedTextBuilder endColor()
    {
        if (!_colorStarts.isEmpty())
        {
            setSpan(new ForegroundColorSpan(_colors.pop()), _colorStarts.pop());
        }
        return this;
    }

    /**
     * Appends the text with the characters flagged in highlights drawn bold.
     */
    public FormattedTextBuilder appendHighlighted(String text, boolean[] highlights)
    {
        return appendHighlighted(text, highlights, 0, true, false);
    }

    /**
     * Appends the text with the characters flagged in highlights drawn in the color, and bold when
     * bold is set.
     */
    public FormattedTextBuilder appendHighlighted(String text, boolean[] highlights, int color, boolean bold)
    {
        return appendHighlighted(text, highlights, color, bold, true);
    }

    private FormattedTextBuilder appendHighlighted(String text, boolean[] highlights, int color, boolean bold, boolean colored)
    {
        if (null == text)
        {
            return this;
        }
        int length = text.length();
        int i = 0;
        while (i < length)
        {
            boolean on = (null != highlights) && (i < highlights.length) && highlights[i];
            int end = i + 1;
            while ((end < length) && (on == ((null != highlights) && (end < highlights.length) && highlights[end])))
            {
                end++;
            }
            if (on)
            {
                if (colored)
                {
                    beginColor(color);
                }
                if (bold)
                {
                    beginBold();
                }
                append(text.substring(i, end));
                if (bold)
                {
                    endBold();
                }
                if (colored)
                {
                    endColor();
                }
            }
            else
            {
                append(text.substring(i, end));
            }
            i = end;
        }
        return this;
    }

    public int length()
    {
        return _builder.length();
    }

    public Spanned toSpanned()
    {
        return _builder;
    }

    @Override
    public String toString()
    {
        return _builder.toString();
    }

    private void setSpan(Object span, int start)
    {
        int end = _builder.length();
        if (end > start)
        {
            _builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Search helpers
    ////////////////////////////////////////////////////////////////////////

    /**
     * Flags every place where word occurs in text, ignoring case.
     */
    public static void highlight(String text, boolean[] highlights, String word)
    {
        if ((null == text) || (null == highlights) || (null == word) || word.isEmpty())
        {
            return;
        }
        String lowerText = text.toLowerCase();
        String lowerWord = word.toLowerCase();
        int index = lowerText.indexOf(lowerWord);
        while (index >= 0)
        {
            for (int i = index; (i < index + lowerWord.length()) && (i < highlights.length); i++)
            {
                highlights[i] = true;
            }
            index = lowerText.indexOf(lowerWord, index + lowerWord.length());
        }
    }

    /**
     * True when every word of search starts a word of text (ignoring case); words of text begin at
     * its start or after one of the separators. The matched characters are flagged in highlights
     * when it is given.
     */
    public static boolean find(String text, boolean[] highlights, String search, char[] separators)
    {
        if ((null == text) || (null == search))
        {
            return false;
        }
        String lowerText = text.toLowerCase();
        boolean found = false;
        for (String term : search.toLowerCase().trim().split("\\s+"))
        {
            if (term.isEmpty())
            {
                continue;
            }
            boolean termFound = false;
            int index = lowerText.indexOf(term);
            while (index >= 0)
            {
                if ((0 == index) || isSeparator(lowerText.charAt(index - 1), separators))
                {
                    termFound = true;
                    if (null != highlights)
                    {
                        for (int i = index; (i < index + term.length()) && (i < highlights.length); i++)
                        {
                            highlights[i] = true;
                        }
                    }
                }
                index = lowerText.indexOf(term, index + 1);
            }
            if (!termFound)
            {
                return false;
            }
            found = true;
        }
        return found;
    }

    private static boolean isSeparator(char c, char[] separators)
    {
        if (null != separators)
        {
            for (char separator : separators)
            {
                if (c == separator)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
