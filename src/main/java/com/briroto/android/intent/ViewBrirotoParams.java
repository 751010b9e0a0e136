/*
 * Collects invite codes and then public group codes from a UrlParser into one ordered list,
 * trimming each and dropping empties, alongside a separately set flags value.
 */
package com.briroto.android.intent;

import com.briroto.android.lib.UrlParser;

import java.util.LinkedList;

/**
 * Class used to process params to viewGlympses.
 */
public class ViewBrirotoParams
{
    /**
     * Filled here only through addBrirotoOrGroup, which adds trimmed Strings; duplicates are kept.
     */
    public final LinkedList<Object> brirotoOrGroupCodes = new LinkedList<Object>();
    public long flags;

    public ViewBrirotoParams() {}

    public void addAllGlympsesAndGroups(final UrlParser parser)
    {
        // A null parser, or a null code list from it, adds nothing.
        if (parser != null)
        {
            if (parser.getInviteCodes() != null)
            {
                for (String briroto : parser.getInviteCodes())
                {
                    addBrirotoOrGroup(briroto);
                }
            }

            if (parser.getPublicGroups() != null)
            {
                for (String group : parser.getPublicGroups())
                {
                    addBrirotoOrGroup(group);
                }
            }
        }
    }

    public void addBrirotoOrGroup(final String code)
    {
        if (code != null)
        {
            // Codes are stored trimmed, so "  ab " becomes "ab", and whitespace-only codes trim to
            // empty and are dropped.
            final String value = code.trim();
            if (!Helpers.isEmpty(value))
            {
                brirotoOrGroupCodes.add(value);
            }
        }
    }

    public void setFlags(final long newFlags)
    {
        flags = newFlags;
    }

}
