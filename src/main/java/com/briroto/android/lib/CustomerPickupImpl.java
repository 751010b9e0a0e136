/*
 * Builds an in-memory customer pickup from a parsed key/value tree (GPrimitive) and serves it
 * through the GCustomerPickup getters. The constructor reads top-level fields, the nested request,
 * metadata, items, arrival data, org metadata and feedback, using -1 for optional times and the
 * chat channel when their keys are absent. updateFrom overwrites every field except pickupId from
 * another pickup, refilling the three vectors in place instead of replacing them. isEqual compares
 * only a subset of fields, so two pickups with different items, metadata or feedback can still be
 * equal.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.GPickupArrivalDataBuilder;
import com.briroto.android.api.GPickupHours;
import com.briroto.android.api.GPickupItem;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class CustomerPickupImpl implements GCustomerPickupPrivate {
    public long orgId;
    public long createdTime;
    public long dueTime;
    /**
     * -1 when the source has no completed_time key; arrivedTime and manualEta use the same -1
     * marker.
     */
    public long completedTime;
    public long arrivedTime;
    public String foreignId;
    public long manualEta;
    public String notes;
    public String inviteCode;
    /**
     * Decimal form of the numeric chat_channel value, or null when that value is missing or
     * negative.
     */
    public String chatRoomId;
    public String phase;
    /**
     * Phase keys whose org config has chat_enabled set to true; never null after construction.
     */
    public GVector<String> chatEnabledPhases;
    public GVector<GPrimitive> metadata;
    public GVector<GPickupItem> pickupItems;
    public GPickupHours pickupHours;
    public GPickupHours storeHours;
    public GPickupArrivalData customerArrivalData;
    public String pickupInstructions;
    public String orgForeignId;
    /**
     * Taken from the first delivery channel of the request that carries a name; null if none does.
     */
    public String customerName;
    public String pickupId;
    /**
     * True only when a feedback object was present; otherwise the feedback fields below keep their
     * Java defaults (0, null, false).
     */
    public boolean hasFeedback;
    public long feedbackCreatedTime;
    public long feedbackCustomerRating;
    public String feedbackCustomerComment;
    public boolean feedbackCanContact;

    /**
     * pItem must not be null, since its getters are called unconditionally.
     */
    public CustomerPickupImpl(GPrimitive pItem) {
        pickupId = pItem.getString(Helpers.staticString("id"));

        orgId = pItem.getLong(Helpers.staticString("org_id"));
        createdTime = pItem.getLong(Helpers.staticString("created_time"));
        dueTime = pItem.getLong(Helpers.staticString("due_time"));
        // The -1 fallback keeps a missing time distinct from an explicit 0.
        completedTime = (pItem.hasKey(Helpers.staticString("completed_time"))) ? pItem.getLong(Helpers.staticString("completed_time")) : -1;
        arrivedTime = (pItem.hasKey(Helpers.staticString("arrived_time"))) ? pItem.getLong(Helpers.staticString("arrived_time")) : -1;
        foreignId = pItem.getString(Helpers.staticString("foreign_id"));
        manualEta = (pItem.hasKey(Helpers.staticString("manual_eta"))) ? pItem.getLong(Helpers.staticString("manual_eta")) : -1;
        phase = pItem.getString(Helpers.staticString("phase"));
        notes = pItem.getString(Helpers.staticString("notes"));

        // Without a request object, inviteCode and customerName stay null.
        GPrimitive request = pItem.get(Helpers.staticString("request"));
        if (request != null) {
            inviteCode = request.getString(Helpers.staticString("invite_code"));
            GPrimitive channels_ = request.get(Helpers.staticString("delivery_channels"));
            if (channels_ != null) {
                GArray<GPrimitive> channels = channels_.getArray();
                if (channels != null) {
                    // Stops at the first channel with a non-null name; for channels [{},
                    // {name:"A"}, {name:"B"}] the result is "A".
                    for (GPrimitive channel : channels) {
                        String name = channel.getString(Helpers.staticString("name"));
                        if (name != null) {
                            customerName = name;
                            break;
                        }
                    }
                }
            }
        }
        // For chat_channel 42 this yields "42"; a missing key becomes -1 and then null on the next
        // line.
        long chatRoomIdLong = (pItem.hasKey(Helpers.staticString("chat_channel")) ? pItem.getLong(Helpers.staticString("chat_channel")) : -1);
        chatRoomId = chatRoomIdLong >= 0 ? Helpers.toString(chatRoomIdLong) : null;

        // The vector is created even when the key is absent, so getMetadata returns an empty array
        // rather than null.
        metadata = new GVector<GPrimitive>();
        GPrimitive metadata_ = pItem.get(Helpers.staticString("metadata"));
        if(metadata_!=null) {
            GArray<GPrimitive> rawMetadata = metadata_.getArray();
            for(GPrimitive jsonMeta : rawMetadata) {
                metadata.addElement(jsonMeta);
            }
        }

        pickupItems = new GVector<GPickupItem>();
        GPrimitive items_ = pItem.get(Helpers.staticString("items"));
        if(items_!=null) {
            GArray<GPrimitive> rawMetadata = items_.getArray();
            for(GPrimitive jsonMeta : rawMetadata) {
                // Each raw item is wrapped in a PickupItem in source order.
                pickupItems.addElement(new PickupItem(jsonMeta));
            }
        }

        GPrimitive arrivalData = pItem.get(Helpers.staticString("arrival_data"));
        if(arrivalData != null) {
            // Only keys present in arrival_data are passed to the builder; when arrival_data
            // itself is absent, customerArrivalData stays null.
            GPickupArrivalDataBuilder builder = BrirotoFactory.createPickupArrivalDataBuilder();

            if(arrivalData.hasKey(Helpers.staticString("stall"))) {
                builder.setStallLabel(arrivalData.getString(Helpers.staticString("stall")));
            }
            if(arrivalData.hasKey(Helpers.staticString("license_plate"))) {
                builder.setLicensePlate(arrivalData.getString(Helpers.staticString("license_plate")));
            }
            if(arrivalData.hasKey(Helpers.staticString("car_make"))) {
                builder.setCarMake(arrivalData.getString(Helpers.staticString("car_make")));
            }
            if(arrivalData.hasKey(Helpers.staticString("car_model"))) {
                builder.setCarModel(arrivalData.getString(Helpers.staticString("car_model")));
            }
            if(arrivalData.hasKey(Helpers.staticString("car_color"))) {
                builder.setCarColor(arrivalData.getString(Helpers.staticString("car_color")));
            }
            if(arrivalData.hasKey(Helpers.staticString("in_store_pickup"))) {
                builder.setPickupInStore(arrivalData.getBool(Helpers.staticString("in_store_pickup")));
            }

            customerArrivalData = builder.getPickupArrivalData();
        }

        // Filled from org_metadata.pickup_phases_config; with
        // {"waiting":{"chat_enabled":true},"done":{}} only "waiting" is added, in the order
        // getKeys enumerates.
        chatEnabledPhases = new GVector<String>();
        GPrimitive orgMetadata_ = pItem.get(Helpers.staticString("org_metadata"));
        if(orgMetadata_!=null) {
            GPrimitive orgPhasesConfig = orgMetadata_.get(Helpers.staticString("pickup_phases_config"));
            if(orgPhasesConfig!=null) {
                Enumeration<String> keys = orgPhasesConfig.getKeys();
                while(keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    GPrimitive config = orgPhasesConfig.get(key);
                    if(config.hasKey(Helpers.staticString("chat_enabled")) && config.getBool(Helpers.staticString("chat_enabled"))) {
                        chatEnabledPhases.addElement(key);
                    }
                }
            }

            // The two hours blocks are parsed independently; either one left out of org_metadata
            // stays null.
            GPrimitive pickupHours = orgMetadata_.get(Helpers.staticString("pickup_hours"));
            if(pickupHours != null) {
                this.pickupHours = new WeeklyPickupHours(pickupHours);
            }

            GPrimitive storeHours = orgMetadata_.get(Helpers.staticString("hours"));
            if(storeHours != null) {
                this.storeHours = new WeeklyPickupHours(storeHours);
            }

            // This is the organisation's foreign_id, separate from the pickup's own foreign_id
            // read above.
            orgForeignId = orgMetadata_.getString(Helpers.staticString("foreign_id"));
            pickupInstructions = orgMetadata_.getString(Helpers.staticString("pickup_location"));
        }

        // Presence of the feedback object, not its contents, decides hasFeedback.
        GPrimitive feedback = pItem.get(Helpers.staticString("feedback"));
        if (feedback != null) {
            hasFeedback = true;
            feedbackCreatedTime = feedback.getLong(Helpers.staticString("created_time"));
            feedbackCustomerRating = feedback.getLong(Helpers.staticString("customer_rating"));
            feedbackCustomerComment = feedback.getString(Helpers.staticString("customer_comment"));
            feedbackCanContact = feedback.getBool(Helpers.staticString("can_contact_customer"));
        }
    }

    /**
     * pickupId is kept, so the object keeps its identity while taking the other pickup's state.
     * The results of getChatEnabledPhases, getMetadata and getPickupItems are dereferenced, so
     * they must not be null.
     */
    public void updateFrom(GCustomerPickup pickup) {
        orgId = pickup.getOrgId();
        createdTime = pickup.getCreatedTime();
        dueTime = pickup.getDueTime();
        completedTime = pickup.getCompletedTime();
        arrivedTime = pickup.getArrivedTime();
        foreignId = pickup.getForeignId();
        manualEta = pickup.getManualEta();
        inviteCode = pickup.getInviteCode();
        chatRoomId = pickup.getChatRoomId();
        notes = pickup.getNotes();
        customerName = pickup.getCustomerName();
        phase = pickup.getPhase();

        GArray<String> enabledPhases = pickup.getChatEnabledPhases();
        int len = enabledPhases.length();
        // Clearing and refilling keeps the same vector instance that getChatEnabledPhases hands
        // out, so callers holding it see the new phases.
        chatEnabledPhases.removeAllElements();
        for(int i = 0; i < len; i++) {
            String phaseKey = enabledPhases.at(i);
            chatEnabledPhases.addElement(phaseKey);
        }

        pickupHours = pickup.getPickupHours();
        storeHours = pickup.getStoreHours();
        orgForeignId = pickup.getOrgForeignId();
        pickupInstructions = pickup.getPickupInstructions();

        // Metadata and items are refilled in place for the same reason as the phases.
        metadata.removeAllElements();
        GArray<GPrimitive> metadata_ = pickup.getMetadata();
        for (GPrimitive metadataE : metadata_) {
            metadata.addElement(metadataE);
        }

        pickupItems.removeAllElements();
        GArray<GPickupItem> pickupItems_ = pickup.getPickupItems();
        for (GPickupItem itemE : pickupItems_) {
            pickupItems.addElement(itemE);
        }


        // Hours and arrival data are taken as whatever objects the source's getters return.
        customerArrivalData = pickup.getCustomerArrivalData();

        hasFeedback = pickup.hasFeedback();
        feedbackCreatedTime = pickup.getFeedbackCreatedTime();
        feedbackCustomerRating = pickup.getFeedbackCustomerRating();
        feedbackCustomerComment = pickup.getFeedbackCustomerComment();
        feedbackCanContact = pickup.getFeedbackCanContact();
    }

    @Override
    public String getId() {
        return pickupId;
    }

    @Override
    public long getOrgId() {
        return orgId;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public long getDueTime() {
        return dueTime;
    }

    @Override
    public long getCompletedTime() {
        return completedTime;
    }

    @Override
    public long getArrivedTime() {
        return arrivedTime;
    }

    @Override
    public String getForeignId() {
        return foreignId;
    }

    @Override
    public long getManualEta() {
        return manualEta;
    }

    @Override
    public String getPhase() {
        return phase;
    }

    /**
     * Returns the internal vector itself, which updateFrom later clears and refills.
     */
    @Override
    public GArray<String> getChatEnabledPhases() {
        return chatEnabledPhases;
    }

    @Override
    public GPickupHours getPickupHours() {
        return pickupHours;
    }

    @Override
    public GPickupHours getStoreHours() {
        return storeHours;
    }

    @Override
    public String getOrgForeignId() {
        return orgForeignId;
    }

    @Override
    public String getPickupInstructions() {
        return pickupInstructions;
    }

    /**
     * manualEta and phase can be changed directly by callers; both are among the fields isEqual
     * compares.
     */
    @Override
    public void setManualEta(long manualEta) {
        this.manualEta = manualEta;
    }

    @Override
    public void setPhase(String phase) {
        this.phase = phase;
    }

    @Override
    public String getInviteCode() {
        return inviteCode;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public String getChatRoomId() {
        return chatRoomId;
    }

    @Override
    public GArray<GPrimitive> getMetadata() {
        return metadata;
    }

    @Override
    public GArray<GPickupItem> getPickupItems() {
        return pickupItems;
    }

    @Override
    public GPickupArrivalData getCustomerArrivalData() {
        return customerArrivalData;
    }

    @Override
    public void setCustomerArrivalData(GPickupArrivalData data) {
        customerArrivalData = data;
    }

    @Override
    public String getCustomerName() {
        return customerName;
    }

    /**
     * Checks phase, due, completed and arrived times, manual ETA, invite code and notes, returning
     * false at the first difference; id, org, items, metadata, arrival data and feedback are not
     * compared.
     */
    @Override
    public boolean isEqual(GCustomerPickup pickup) {
        if(pickup==null) {
            return false;
        }

        if(!Helpers.safeEquals(pickup.getPhase(), phase)) {
            return false;
        }

        if(pickup.getDueTime() != dueTime) {
            return false;
        }

        if(pickup.getCompletedTime() != completedTime) {
            return false;
        }

        if(pickup.getArrivedTime() != arrivedTime) {
            return false;
        }

        if(pickup.getManualEta() != manualEta) {
            return false;
        }

        if(!Helpers.safeEquals(pickup.getInviteCode(), inviteCode)) {
            return false;
        }

        if(!Helpers.safeEquals(pickup.getNotes(), notes)) {
            return false;
        }

        return true;
    }

    /**
     * When false, the feedback getters below return the Java defaults.
     */
    @Override
    public boolean hasFeedback() {
        return hasFeedback;
    }

    @Override
    public long getFeedbackCreatedTime() {
        return feedbackCreatedTime;
    }

    @Override
    public long getFeedbackCustomerRating() {
        return feedbackCustomerRating;
    }

    @Override
    public String getFeedbackCustomerComment() {
        return feedbackCustomerComment;
    }

    @Override
    public boolean getFeedbackCanContact() {
        return feedbackCanContact;
    }
}
