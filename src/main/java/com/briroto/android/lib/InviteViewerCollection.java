/*
 * Keeps a set of invite viewers keyed by user id, held both as an ordered list and as a lookup
 * table that must change together. Additions, removals and clears are reported through a shared
 * event sink. addViewer and removeViewer are the single-item steps, and merge builds on them to
 * bring this set in line with another collection, optionally dropping viewers the other one lacks.
 * The listener and context methods all delegate to the sink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInviteViewer;
import com.briroto.android.api.GInviteViewers;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GMap;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Dictionary;
import java.util.Enumeration;

public class InviteViewerCollection implements GInviteViewersPrivate {
    @Override
    public boolean addListener( GEventListener listener ) {
        return mSink.addListener( listener );
    }

    @Override
    public boolean addViewer( GBriroto briroto, GInviteViewer viewer ) {
        String userId = viewer.getUserId();
        // A known id is not added again: only its last viewed time is overwritten with the
        // incoming one, even if that time is older, and no event fires. The false result tells
        // merge that the viewer was already present.
        GInviteViewerPrivate existing = (GInviteViewerPrivate)mViewersIndex.get( userId );
        if( null != existing ) {
            long lastViewed = viewer.getLastViewedTime();
            existing.setLastViewedTime( lastViewed );
            return false;
        } else {
            mViewers.addElement( viewer );
            mViewersIndex.put( userId, viewer );

            // With a null briroto the change is still made, but no event is dispatched.
            if( null != briroto ) {
                eventsOccurred( briroto, 27,
                        1, viewer );
            }
            return true;
        }
    }

    @Override
    public void associateContext( long id, Object context ) {
        mSink.associateContext( id, context );
    }

    @Override
    public void clearContext( long id ) {
        mSink.clearContext( id );
    }

    @Override
    public void clearViewers( GBriroto briroto ) {
        mViewers.removeAllElements();
        mViewersIndex.clear();
        // Both structures are emptied and a single event with no object is raised, not one per
        // viewer.
        if( null != briroto ) {
            eventsOccurred( briroto, 27,
                    4, null );
        }
    }

    @Override
    public void deriveContext( GEventSink other ) {
        mSink.deriveContext( other );
    }

    @Override
    public void eventsOccurred( GBriroto briroto, int type, int code, Object obj ) {
        // The sink receives this collection as the event source, along with the caller's briroto,
        // type, code and object.
        mSink.eventsOccurred( Helpers.wrapThis( this ), briroto, type, code, obj );
    }

    @Override
    public GPrimitive getChanges() {
        return mChanges;
    }

    @Override
    public Object getContext( long id ) {
        return mSink.getContext( id );
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return mSink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return mSink.getListeners();
    }

    @Override
    public GArray<GInviteViewer> getViewers() {
        // Returns the internal list itself, so changes made through it bypass the index and raise
        // no events.
        return mViewers;
    }

    @Override
    public GMap<String, GInviteViewer> getViewersIndex() {
        return mViewersIndex;
    }

    @Override
    public boolean hasContext( long id ) {
        return mSink.hasContext( id );
    }

    @Override
    public void merge( GBriroto briroto, GInviteViewers other, boolean removeMissing ) {
        // Make sure we have an index.
        Dictionary<String, GInviteViewer> missing = mViewersIndex;

        // Should we remove anything we don't see?
        if( removeMissing ) {
            // Yes, create a copy of the index so we can track what we missed.
            missing = new GHashtable<String, GInviteViewer>();
            // With removeMissing set, a separate table of every current viewer is built from the
            // list, so the strikes made below leave mViewersIndex untouched.
            int count = mViewers.size();
            for( int i = 0; i < count; ++i ) {
                GInviteViewer viewer = mViewers.elementAt( i );
                missing.put( viewer.getUserId(), viewer );
            }
        }

        // Check each of the viewers in the other collection.
        GArray<GInviteViewer> viewers = other.getViewers();
        int count = viewers.length();
        for( int i = 0; i < count; ++i ) {
            // Example: this collection has A and B, and other has B and C. B exists, so addViewer
            // returns false and B is struck from missing. C is added with an event. A is left in
            // missing and removed below.
            GInviteViewer viewer = viewers.at( i );

            // Add the viewer to this viewer collection.
            boolean added = addViewer( briroto, viewer );

            // Are we keeping track of the viewers we should remove?
            if( removeMissing && !added ) {
                // Yes, we saw this viewer, so remove it from the list.
                missing.remove( viewer.getUserId() );
            }
        }

        // Are we removing viewers we didn't see?
        if( removeMissing ) {
            // Yes, remove anything left over.
            Enumeration<String> e = missing.keys();
            // removeViewer changes mViewers and mViewersIndex, not the missing table being
            // enumerated. Each leftover is the stored object itself, so the time check in
            // removeViewer compares it with itself and it is removed.
            while( e.hasMoreElements() ) {
                String userId = e.nextElement();
                GInviteViewer remove = missing.get( userId );
                removeViewer( briroto, remove );
            }
        }
    }

    @Override
    public void removeViewer( GBriroto briroto, GInviteViewer viewer ) {
        String userId = viewer.getUserId();
        GInviteViewerPrivate existing = (GInviteViewerPrivate)mViewersIndex.get( userId );
        // The removal is skipped when the given viewer's last viewed time is earlier than the
        // stored viewer's, so an older record cannot remove a newer entry.
        if(( null != existing ) && ( viewer.getLastViewedTime() >= existing.getLastViewedTime() ) ) {
            mViewers.removeElement( existing );
            mViewersIndex.remove( userId );
            if( null != briroto ) {
                eventsOccurred( briroto, 27,
                        2, existing );
            }
        }
    }

    @Override
    public void setChanges( GPrimitive changes ) {
        // Save off the list of changes that were applied to this object.
        mChanges = changes;
    }

    @Override
    public boolean removeListener( GEventListener listener ) {
        return mSink.removeListener( listener );
    }

    public GVector<GInviteViewer> mViewers = new GVector<GInviteViewer>();
    public GHashtable<String, GInviteViewer> mViewersIndex = new GHashtable<String, GInviteViewer>();
    public GPrimitive mChanges;
    public CommonSink mSink = new CommonSink( Helpers.staticString( "InviteViewers" ) );
}
