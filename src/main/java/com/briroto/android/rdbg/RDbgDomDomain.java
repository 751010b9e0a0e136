/*
 * Builds the DOM-domain messages of the debugging protocol: a `DOM.documentUpdated` notification
 * with no params, and the reply to a getDocument request. The reply echoes the request id, sets
 * error to null and wraps a synthetic document root under `result.root`. The root has node id 0
 * and type 9, and its three children, in order, are the platform, user-list and recent-ticket
 * subtrees built by RDbgDomNode.
 */
package com.briroto.android.rdbg;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class RDbgDomDomain {
//------------------------------------------------------------------------------
//  Methods
//------------------------------------------------------------------------------
    public static GPrimitive methodDocumentUpdated() {
        GPrimitive methodEncoder = CoreFactory.createPrimitive(2);
        methodEncoder.put(Helpers.staticString("method"), Helpers.staticString("DOM.documentUpdated"));
        // The notification carries no payload, so params is present but explicitly null.
        methodEncoder.putNull(Helpers.staticString("params"));
        return methodEncoder;
    }
    
    public static GPrimitive responseGetDocument(GPrimitive message, GBrirotoPrivate briroto) {
        // The request id is copied into the reply so the client can match this response to the
        // request that asked for it.
        long objId = message.getLong(Helpers.staticString("id"));
        
        GPrimitive responseEncoder = CoreFactory.createPrimitive(2);
        responseEncoder.put(Helpers.staticString("id"), objId);
        responseEncoder.putNull(Helpers.staticString("error"));
        GPrimitive resultNode = CoreFactory.createPrimitive(2);
        GPrimitive rootNode = CoreFactory.createPrimitive(2);
        RDbgDomNode.setNodeName(rootNode, Helpers.staticString("#document"));
        // Id 0 is fixed for the root, while every other node gets a hashCode-derived id from
        // RDbgDomNode.createNodePrimitive.
        RDbgDomNode.setNodeId(rootNode, 0);
        RDbgDomNode.setNodeType(rootNode, 9); // DOM document node type
        
        GPrimitive rootChildren = CoreFactory.createPrimitive(1);
        GPrimitive platformNode = RDbgDomNode.encodePlatform(briroto);
        GPrimitive usersListNode = RDbgDomNode.encodeUsers(briroto);
        // Both flags are true, so expired tickets are listed as well as active ones, and ticket
        // and invite statistics are included.
        GPrimitive recentsListNode = RDbgDomNode.encodeRecentTickets(briroto, true, true);
        rootChildren.put(platformNode);
        rootChildren.put(usersListNode);
        rootChildren.put(recentsListNode);
        // setChildren is called after all three children are added, so childNodeCount is 3.
        RDbgDomNode.setChildren(rootNode, rootChildren);
        
        resultNode.put(Helpers.staticString("root"), rootNode);
        responseEncoder.put(Helpers.staticString("result"), resultNode);
        return responseEncoder;
    }
}
