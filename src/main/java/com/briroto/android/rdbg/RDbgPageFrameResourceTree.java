/*
 * Builds the frame resource tree returned for the resource-tree request. It has a single root
 * frame, app_root, with id "0" and an empty url, and lists one resource for each entry in the
 * app's root directory except ImageCache. Each resource's type and MIME type come only from its
 * file name. createFrameResourceTreePrimitive must run before putResource, because it installs the
 * resources array that putResource appends to.
 */
package com.briroto.android.rdbg;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class RDbgPageFrameResourceTree {
//------------------------------------------------------------------------------
//  FrameResourceTree Setters
//------------------------------------------------------------------------------    
    public static void setFrame(GPrimitive frameResourceTree, GPrimitive frame) {
        frameResourceTree.put(Helpers.staticString("frame"), frame);
    }
    
    public static void setChildFrames(GPrimitive frameResourceTree, GPrimitive childFrames) {
        frameResourceTree.put(Helpers.staticString("childFrames"), childFrames);
    }
    
    public static void setResources(GPrimitive frameResourceTree, GPrimitive resources) {
        frameResourceTree.put(Helpers.staticString("resources"), resources);
    }
    
    public static void putResource(GPrimitive frameResourceTree, GPrimitive resource) {
        // Precondition: the tree was made by createFrameResourceTreePrimitive, or setResources was
        // called, so a resources array is present to append to.
        GPrimitive resourceArray = frameResourceTree.get(Helpers.staticString("resources"));
        resourceArray.put(resource);
    }
//------------------------------------------------------------------------------
//  FrameResourceTree Primitive constructors
//------------------------------------------------------------------------------
    public static GPrimitive createFrameResourceTreePrimitive(GPrimitive frame) {
        GPrimitive frameResourceTreePrimitive = CoreFactory.createPrimitive(2);
        setFrame( frameResourceTreePrimitive, frame );
        GPrimitive resources = CoreFactory.createPrimitive(1);
        setResources(frameResourceTreePrimitive, resources);
        return frameResourceTreePrimitive;
    }
//------------------------------------------------------------------------------
//  Resource Primitive constructors
//------------------------------------------------------------------------------    
    public static GPrimitive createResourcePrimitive(String url) {
        GPrimitive resourcePrimitive = CoreFactory.createPrimitive(2);
        resourcePrimitive.put(Helpers.staticString("url"), url);
        // The test is case-sensitive and also matches a prefix. For example, "tickets.dat" and
        // ".datstore" become Document with application/json, "photo.jpg" becomes Image with
        // image/jpeg, and "photo.JPG" or "log.txt" fall through to Document with text/plain.
        if ( url.endsWith(".dat") || url.startsWith(".dat") )
        {
            resourcePrimitive.put( Helpers.staticString("type"), Helpers.staticString("Document") );
            resourcePrimitive.put( Helpers.staticString("mimeType"), Helpers.staticString("application/json") );
        }
        else if ( url.endsWith(".jpg") )
        {
            resourcePrimitive.put( Helpers.staticString("type"), Helpers.staticString("Image") );
            resourcePrimitive.put( Helpers.staticString("mimeType"), Helpers.staticString("image/jpeg") );           
        } else {
            resourcePrimitive.put( Helpers.staticString("type"), Helpers.staticString("Document") );
            resourcePrimitive.put( Helpers.staticString("mimeType"), Helpers.staticString("text/plain") );            
        }
        return resourcePrimitive;
    }
//------------------------------------------------------------------------------
//  Encoder Functions
//------------------------------------------------------------------------------
    public static GPrimitive encodeLocalFiles(GBrirotoPrivate briroto) {
        GPrimitive rootFrame = RDbgPageFrame.createFramePrimitive(Helpers.staticString("app_root"));
        // Overrides the defaults: id "0" and an empty url, which is the value that
        // responseGetResourceContent answers with placeholder text.
        RDbgPageFrame.setId(rootFrame, Helpers.staticString("0"));
        RDbgPageFrame.setUrl(rootFrame, Helpers.emptyString());
        GPrimitive rootTree = RDbgPageFrameResourceTree.createFrameResourceTreePrimitive(rootFrame);
        // Opened with the same arguments as in responseGetResourceContent, so each listed name can
        // be fetched there.
        GDirectory root = HalFactory.openDirectory(briroto.getContextHolder().getContext(), null, true);
        GVector<String> contents = root.getContents();
        for( int fileIndex = 0; fileIndex < contents.length(); fileIndex++ )
        {
            // Only the entry named exactly ImageCache is skipped; all other entries become
            // resources in listing order.
            if ( ! contents.elementAt(fileIndex).equals("ImageCache") )
            {
                GPrimitive fileResource = RDbgPageFrameResourceTree.createResourcePrimitive(contents.elementAt(fileIndex));
                RDbgPageFrameResourceTree.putResource(rootTree, fileResource);
            }
        }
        return rootTree;
    }
}
