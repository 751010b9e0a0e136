/*
 * Holds one pickup item as plain fields read once from a GPrimitive record, and exposes them
 * through the GPickupItem getters. The constructor is the only place that reads the record, and no
 * reference to it is kept. Each getter returns the matching field as it currently stands.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupItem;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class PickupItem implements GPickupItem {

	/**
	 * Each field is read under a fixed key. id, status, name, description, location, foreign_id
	 * and avatar_url are read as strings, and item_id, pickup_id, quantity, created_time and
	 * updated_time as longs. What a missing key produces is decided by GPrimitive's getters.
	 */
	public PickupItem( GPrimitive pickupPrimitive )
    {
        this.id = pickupPrimitive.getString( Helpers.staticString( "id" ) );
        this.itemId = pickupPrimitive.getLong( Helpers.staticString( "item_id" ) );
        this.pickupId = pickupPrimitive.getLong( Helpers.staticString("pickup_id") );
        this.quantity = pickupPrimitive.getLong( Helpers.staticString( "quantity" ) );
        this.status = pickupPrimitive.getString( Helpers.staticString( "status" ) );
        this.name = pickupPrimitive.getString( Helpers.staticString( "name" ) );
        this.description = pickupPrimitive.getString( Helpers.staticString( "description" ) );
        this.location = pickupPrimitive.getString( Helpers.staticString( "location" ) );
        this.foreignId = pickupPrimitive.getString( Helpers.staticString( "foreign_id" ) );
        this.createdTime = pickupPrimitive.getLong( Helpers.staticString( "created_time" ) );
        this.updatedTime = pickupPrimitive.getLong( Helpers.staticString( "updated_time" ) );
        this.avatarUrl = pickupPrimitive.getString( Helpers.staticString( "avatar_url" ) );
    }

	/** ----------------------------------------------------------------------------
     * GPickupItem.getAvatarUrl
     * ---------------------------------------------------------------------------- */
    @Override
    public String getAvatarUrl()
    {
        // Because the fields are public, this and every other getter return whatever was last
        // assigned, which may differ from the value read from the record.
        return avatarUrl;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getCreatedTime
     * ---------------------------------------------------------------------------- */
    @Override
    public long getCreatedTime()
    {
        return createdTime;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getDescription
     * ---------------------------------------------------------------------------- */
    @Override
    public String getDescription()
    {
        return description;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getForeignId
     * ---------------------------------------------------------------------------- */
    @Override
    public String getForeignId()
    {
        return foreignId;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getId
     * ---------------------------------------------------------------------------- */
    @Override
    public String getId()
    {
        // The string id is kept separately from the numeric itemId and pickupId, and nothing here
        // relates them.
        return id;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getItemId
     * ---------------------------------------------------------------------------- */
    @Override
    public long getItemId()
    {
        return itemId;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getLocation
     * ---------------------------------------------------------------------------- */
    @Override
    public String getLocation()
    {
        return location;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getName
     * ---------------------------------------------------------------------------- */
    @Override
    public String getName()
    {
        return name;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getPickupId
     * ---------------------------------------------------------------------------- */
    @Override
    public long getPickupId()
    {
        return pickupId;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getQuantity
     * ---------------------------------------------------------------------------- */
    @Override
    public long getQuantity()
    {
        // No range check is applied, so zero or a negative quantity passes through unchanged.
        return quantity;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getStatus
     * ---------------------------------------------------------------------------- */
    @Override
    public String getStatus()
    {
        // The raw status string is returned, and no set of allowed values is checked here.
        return status;
    }

    /** ----------------------------------------------------------------------------
     * GPickupItem.getUpdatedTime
     * ---------------------------------------------------------------------------- */
    @Override
    public long getUpdatedTime()
    {
        return updatedTime;
    }

	/**
	 * All twelve fields are public and writable, and each is assigned exactly once by the
	 * constructor.
	 */
	public String id;
	public long itemId;
	public long pickupId;
	public long quantity;
	public String status;
	public String name;
	public String description;
	public String location;
	public String foreignId;
	/**
	 * Both times are kept exactly as the record's longs, with no conversion applied here.
	 */
	public long createdTime;
	public long updatedTime;
	public String avatarUrl;

}
