/*
 * Typed Vector subclasses give each element kind, such as the name/value nodes GFile produces, its
 * own named list type.
 */
package com.briroto.android.briroto.legacy;

import java.util.Vector;

public class GVector<T> extends Vector<T> {

    public static class NameValueNodes extends GVector<NameValueNode> {
    }

    public static class Recipients extends GVector<Recipient> {
    }

    public static class Tickets extends GVector<Ticket> {
    }

    public static class Places extends GVector<Place> {
    }

    public static class Messages extends GVector<Message> {
    }
}
