/*
 * Holds a person's names, company, contacts and avatar in public fields that the getters return as
 * stored. Static helpers build an avatar URL from an id, pull an id back out of a parsed URI and
 * normalize names. prepareAvatar ties these together by turning mId into an image URL.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Implementation of GPerson
 */
public class PersonImpl implements GPerson {
    @Override
    public void addContact( GContact contact ) {
        // Appends without checking for duplicates; the order holds until sortContacts reorders the
        // list.
        mContacts.addElement( contact );
    }

    @Override
    public GImage getAvatar() {
        return mAvatar;
    }

    @Override
    public String getCompany() {
        return mCompany;
    }

    @Override
    public GArray<GContact> getContacts() {
        return mContacts;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getNormalizedCompany() {
        return mNormalizedCompany;
    }

    @Override
    public String getNormalizedFirstName() {
        return mNormalizedFirstName;
    }

    @Override
    public String getNormalizedLastName() {
        return mNormalizedLastName;
    }

    @Override
    public String getNormalizedName() {
        return mNormalizedName;
    }

    @Override
    public void prepareAvatar() {
        // The URL depends only on mId, so mId must be set first; any earlier avatar is replaced.
        String avatarUrl = personAvatarUrl( mId );
        GImagePrivate image = (GImagePrivate)BrirotoFactory.createImage( null );
        image.setUrl( avatarUrl );
        image.setSupportedCache( 1 );
        mAvatar = image;
    }

    @Override
    public int getSpan() {
        return 1;
    }

    @Override
    public void sortContacts() {
        mContacts.sort( new SortComparator( 3 ) );
    }

    public static String personAvatarUrl( long id ) {
        // For id 42 this appends personSchema(), then ://, then 42, then /avatar.
        return new StringBuilder( 64 )
                .append( personSchema() )
                .append( "://" )
                .append( id )
                .append( "/avatar" )
                .toString();
    }

    public static long personIdFromUri( GUri uri ) {
        // Returns INVALID_ID when the uri is null or has no segments; otherwise the first segment
        // goes to Helpers.toLong, and its result is the id.
        long result = INVALID_ID;
        if( null != uri ) {
            GArray<String> segments = uri.getSegments();
            if(( null != segments ) && ( 0 != segments.length() ) ) {
                String first = segments.at( 0 );
                result = Helpers.toLong( first );
            }
        }
        return result;
    }

    public static String getNormalizedName( String name ) {
        String result = null;
        if( null != name ) {
            // A null name stays null; otherwise surrounding whitespace is trimmed before
            // Platform.lowercaseString is applied.
            result = Platform.lowercaseString( name.trim() );
        }
        return result;
    }

    public static String personSchema() {
        return Helpers.staticString( "person" );
    }

    public long mId;
    public String mName;
    public String mFirstName;
    public String mLastName;
    public String mNormalizedName;
    public String mNormalizedFirstName;
    public String mNormalizedLastName;
    public String mCompany;
    public String mNormalizedCompany;
    public GImage mAvatar;
    public GVector<GContact> mContacts = new GVector<GContact>();

    public static final long INVALID_ID = -1;
}
