/*
 * Mutable description of a card type: id, name, category and description strings with plain
 * getters and setters, plus notifications kept in two structures. An ordered vector serves
 * getNotifications, while a hashtable keyed by each notification's type string serves
 * findNotificationByType. Adding and clearing update both structures, so they stay in step.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class CardType implements GCardTypePrivate
{
    @Override
    public String getId()
    {
        return m_id;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public String getCategory()
    {
        return m_category;
    }

    @Override
    public String getDescription()
    {
        return m_description;
    }

    @Override
    public GArray<GPrimitive> getNotifications()
    {
        // Returns the live vector, so callers see later adds and clears.
        return m_notifications;
    }

    /**
     * Reads the type string from the notification's type key. A notification with an empty type,
     * or with a type already held, is ignored, so the first one added for a type wins. For
     * example, adding two notifications of type email keeps only the first, in both the list and
     * the map.
     */
    @Override
    public void addNotification(GPrimitive notification)
    {
        String type = notification.getString(Helpers.staticString("type"));
        if (!Helpers.isEmpty(type) && !m_notifications_by_type.containsKey(type))
        {
            m_notifications.addElement(notification);
            m_notifications_by_type.put(type, notification);
        }
    }

    @Override
    public GPrimitive findNotificationByType(String type)
    {
        return m_notifications_by_type.get(type);
    }

    @Override
    public void clearNotifications()
    {
        m_notifications.removeAllElements();
        m_notifications_by_type.clear();
    }

    @Override
    public void setId(String id)
    {
        m_id = id;
    }

    @Override
    public void setName(String name)
    {
        m_name = name;
    }

    @Override
    public void setCategory(String category)
    {
        m_category = category;
    }

    @Override
    public void setDescription(String description)
    {
        m_description = description;
    }

    /**
     * The unique id of this card type.
     */
    public String m_id;

    /**
     * The name of this card type.
     */
    public String m_name;

    /**
     * Category of this card type.
     */
    public String m_category;

    /**
     * The description of this card type.
     */
    public String m_description;

    /**
     * Collection of supported notifications for this card type.
     */
    public GVector<GPrimitive> m_notifications = new GVector<GPrimitive>();

    /**
     * Map of notification type to notification for this card type.
     */
    public GHashtable<String, GPrimitive> m_notifications_by_type = new GHashtable<String, GPrimitive>();
}
