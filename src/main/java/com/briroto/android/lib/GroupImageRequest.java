package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Request for setting the image of the passed in group.
 */
public class GroupImageRequest extends JsonCommand
{
    /**
     * The group whose image should be set.
     */
    public GGroupPrivate group;

    /**
     * The image to post.
     */
    public String image;

    /**
     * The name to post.
     */
    public String name;

    /**
     * The tag.
     */
    public String tag;


    /**
     * Constructs a request for setting the group's image.
     */
    public GroupImageRequest(HandoffSink parser, GGroupPrivate group, String image, String name, String tag)
    {
        // Initialize the base class.
        listener = parser;

        // Save the parameters.
        this.group = group;
        // The group must be non-null when the URL is built.
        this.image = image;
        this.name = name;
        this.tag = tag;
    }


    /**
     * Returns the retry interval to use if a retry is required.
     */
    public int getInitialRetryInterval()
    {
        // Return the initial retry interval.
        return 8 * 1000;
    }


    /**
     * Returns the HTTP method type for this request.
     */
    public int methodType()
    {
        // Return the method type.
        return METHOD_POST;
    }


    /**
     * Retrieves the data to be posted.
     */
    public String post()
    {
        // The body is a JSON object with only name and image. tag is stored but not posted.
        GPrimitive primitive = new Primitive(2);
        primitive.put(Helpers.staticString("name"), this.name);
        primitive.put(Helpers.staticString("image"), this.image);

        return JsonSerializer.toString(primitive);
    }


    /**
     * Prepares the URL for this request.
     */
    public boolean url(StringBuilder url)
    {
        // Start to construct the URL.
        url.append("tags/");
        // The path uses "tags/" with the group's id, e.g. "tags/<id>/image". The id is read when
        // the URL is built, not at construction.
        url.append(group.getId());
        url.append("/image");

        // No query parameters were appended.
        return false;
    }
}
