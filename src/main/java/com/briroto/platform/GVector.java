/*
 * Vector subclass that adds an in-place Sort. Its named subclasses such as GVector.Strings let
 * code declare fixed element types without writing generic parameters.
 */
package com.briroto.platform;

import com.briroto.platform.common.Message;
import com.briroto.platform.common.Place;
import com.briroto.platform.common.Recipient;
import com.briroto.platform.common.SearchResult;
import com.briroto.platform.common.Ticket;
import com.briroto.platform.common.Track;
import com.briroto.platform.common.User;

import java.util.Collections;
import java.util.Vector;

public class GVector<T> extends Vector<T>
{
    /**
     * Each named subclass suppresses the serial warning because Vector is Serializable and none of
     * them declares a serialVersionUID.
     */
    @SuppressWarnings("serial")
    public static class Tickets extends GVector<Ticket>
    {
    };

    @SuppressWarnings("serial")
    public static class Messages extends GVector<Message>
    {
    };

    @SuppressWarnings("serial")
    public static class Recipients extends GVector<Recipient>
    {
    };

    @SuppressWarnings("serial")
    public static class Places extends GVector<Place>
    {
    };

    @SuppressWarnings("serial")
    public static class SearchResults extends GVector<SearchResult>
    {
    };

    @SuppressWarnings("serial")
    public static class Strings extends GVector<String>
    {
    };

    @SuppressWarnings("serial")
    public static class Longs extends GVector<Long>
    {
    };

    @SuppressWarnings("serial")
    public static class Users extends GVector<User>
    {
    };

    @SuppressWarnings("serial")
    public static class TrackLocs extends GVector<Track.TrackLoc>
    {
    };

    public void Sort(GComparator oComparator)
    {
        // Collections.sort reorders this vector in place and is stable. With the raw comparator, a
        // mismatched element type fails with ClassCastException only when the sort runs.
        Collections.sort(this, oComparator);
    }
}
