/*
 * Writes DOM node fields into GPrimitive maps and turns platform state, standalone users and
 * ticket history into node subtrees for the getDocument reply. createNodePrimitive gives each node
 * a name, an id taken from the primitive's hashCode and element type 1. Node attributes are filled
 * by ObjectEncoders. Each encoder builds its child array completely before attaching it with
 * setChildren, because setChildren records the array's size at that moment as childNodeCount.
 */
package com.briroto.android.rdbg;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.Primitive;

class RDbgDomNode {
//------------------------------------------------------------------------------
//  DOM Node setters
//------------------------------------------------------------------------------    
    public static void setNodeId(GPrimitive node, int nodeId) {
        node.put(Helpers.staticString("nodeId"), nodeId);
    }
    
    public static void setNodeType(GPrimitive node, int nodeType) {
        node.put(Helpers.staticString("nodeType"), nodeType);
    }
    
    public static void setNodeName(GPrimitive node, String nodeName) {
        node.put(Helpers.staticString("nodeName"), nodeName);
    }
    
    public static void setChildren(GPrimitive node, GPrimitive children) {
        node.put(Helpers.staticString("children"), children);
        // The count is read once here, so children added to the array afterwards would leave
        // childNodeCount stale; call this only when the array is complete.
        node.put(Helpers.staticString("childNodeCount"), children.size());
    }
    
    /**
     * Unlike setChildren, this stores no count alongside the value.
     */
    public static void setAttributes(GPrimitive node, GPrimitive attributes) {
        node.put(Helpers.staticString("attributes"), attributes);
    }
    
//------------------------------------------------------------------------------
//  Constructor Methods
//------------------------------------------------------------------------------    
    /**
     * Returns a prepared Node with its node ID set from its hash code.
     * @param nodeName Name of type of node.
     * @return DOM Node.
     */
    public static GPrimitive createNodePrimitive(String nodeName) {
        GPrimitive nodePrimitive = CoreFactory.createPrimitive(2);
        setNodeName(nodePrimitive, nodeName);
        // The id is not drawn from a counter, so two nodes share an id only if their primitives
        // return equal hash codes.
        setNodeId(nodePrimitive, nodePrimitive.hashCode());
        // Type 1 is the DOM element node type, as opposed to 9 for the document root.
        setNodeType(nodePrimitive, 1);
        return nodePrimitive;
    }
    
//------------------------------------------------------------------------------
//  Encoder functions
//------------------------------------------------------------------------------    
    public static GPrimitive encodePlatform(GBrirotoPrivate briroto) {
        GPrimitive platformNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("platform_properties"));
        
        GPrimitive attributeEncoder = CoreFactory.createPrimitive(1);
        ObjectEncoders.encodeBriroto(briroto, attributeEncoder, true);
        // Stored directly under the same "attributes" key that setAttributes writes.
        platformNode.put(Helpers.staticString("attributes"), attributeEncoder);
        
        GPrimitive childArrayEncoder = CoreFactory.createPrimitive(1);
        GLocationManager locationMgr = briroto.getLocationManager();
        // Without a location manager the platform node still gets an empty child array, so
        // childNodeCount is 0.
        if(locationMgr != null)
        {
            GLocation lastLoc = locationMgr.getLocation();
            // The platform node therefore has at most one child, present only once a location has
            // been obtained.
            if (lastLoc != null) {
                GPrimitive childNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("lastKnownLocation"));
                GPrimitive childAttributeEncoder = CoreFactory.createPrimitive(1);
                ObjectEncoders.encodeLocation(lastLoc, childAttributeEncoder, true);
                childNode.put( Helpers.staticString("attributes"), childAttributeEncoder );
                childArrayEncoder.put(childNode);
            }
        }
        
        RDbgDomNode.setChildren(platformNode, childArrayEncoder);
        return platformNode;
    }
    
    public static GPrimitive encodeUsers(GBrirotoPrivate briroto) {
        GPrimitive usersListNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("users_list"));
        GPrimitive userArrayEncoder = CoreFactory.createPrimitive(1);
        // One user node is produced per standalone user, in array order; an empty array yields
        // users_list with childNodeCount 0.
        GArray<GUser> users = briroto.getUserManager().getStandaloneUsers();
        int userCount = users.length();
        for(int userIndex = 0; userIndex < userCount; userIndex++) {
            // encodeUser takes the private user type, so an entry that is not a GUserPrivate would
            // throw ClassCastException here.
            GUserPrivate user = (GUserPrivate)users.at(userIndex);
            GPrimitive userNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("user"));
            
            GPrimitive attributeEncoder = CoreFactory.createPrimitive(1);
            ObjectEncoders.encodeUser(user, attributeEncoder, true);
            userNode.put(Helpers.staticString("attributes"), attributeEncoder);
            
            userArrayEncoder.put(userNode);
        }
        
        RDbgDomNode.setChildren(usersListNode, userArrayEncoder);
        return usersListNode;
    }
    
    /**
     * includeExpired widens the filter below, and includeStats is passed unchanged to both the
     * ticket and the invite encoders.
     */
    public static GPrimitive encodeRecentTickets(GBrirotoPrivate briroto, boolean includeExpired, boolean includeStats) {
        GPrimitive recentTicketsNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("recent_tickets"));
        GPrimitive ticketArrayEncoder = CoreFactory.createPrimitive(1);
        GArray<GTicket> recents = briroto.getHistoryManager().getTickets();
        int recentsCount = recents.length();
        for(int recentIndex = 0; recentIndex < recentsCount; recentIndex++) {
            GTicket recent = recents.at(recentIndex);
            
            // With includeExpired true every ticket is listed; otherwise only those whose isActive
            // is true. For example, with 5 tickets of which 2 are active and includeExpired false,
            // recent_tickets gets 2 children.
            if (includeExpired == true || recent.isActive() == true) {
                GPrimitive ticketNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("ticket"));
                GPrimitive ticketAttrib = CoreFactory.createPrimitive(1);
                ObjectEncoders.encodeTicket(recent, ticketAttrib, includeStats, true);
                RDbgDomNode.setAttributes(ticketNode, ticketAttrib);
                
                // A ticket's children are an optional destination node followed by an optional
                // recipients_list node, so a ticket has 0 to 2 children.
                GPrimitive ticketChildren = CoreFactory.createPrimitive(1);
                GPlace destination = recent.getDestination();
                if(destination != null) {
                    GPrimitive placeNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("destination"));
                    GPrimitive placeAttrib = CoreFactory.createPrimitive(1);
                    ObjectEncoders.encodePlace(destination, placeAttrib, true);
                    RDbgDomNode.setAttributes(placeNode, placeAttrib);
                    ticketChildren.put(placeNode);
                }
                
                GArray<GInvite> ticketInvites = recent.getInvites();
                int ticketInvitesCount = ticketInvites.length();
                // recipients_list is added only when there is at least one invite, so a ticket
                // with no destination and no invites ends with childNodeCount 0.
                if(ticketInvitesCount > 0) {
                    GPrimitive recipientsList = RDbgDomNode.createNodePrimitive(Helpers.staticString("recipients_list"));
                    
                    GPrimitive invitesEncoder = new Primitive(1);
                    for(int inviteIndex = 0; inviteIndex < ticketInvitesCount; inviteIndex++) {
                        GInvite invite = ticketInvites.at(inviteIndex);
                        GPrimitive inviteNode = RDbgDomNode.createNodePrimitive(Helpers.staticString("invite"));
                        GPrimitive attribEncoder = new Primitive(1);
                        ObjectEncoders.encodeInvite(invite, attribEncoder, includeStats, true);

                        RDbgDomNode.setAttributes(inviteNode, attribEncoder);
                        invitesEncoder.put(inviteNode);
                    }
                    
                    // The invite array is complete at this point, so recipients_list reports the
                    // full invite count.
                    RDbgDomNode.setChildren(recipientsList, invitesEncoder);
                    ticketChildren.put(recipientsList);
                }
                
                setChildren(ticketNode, ticketChildren);
                ticketArrayEncoder.put(ticketNode);
            }
        }
        // The count covers only the tickets that passed the filter, not the length of the history
        // array.
        setChildren(recentTicketsNode, ticketArrayEncoder);
        return recentTicketsNode;
    }
}
