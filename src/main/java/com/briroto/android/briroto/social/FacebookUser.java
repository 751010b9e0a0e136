package com.briroto.android.briroto.social;

import com.briroto.android.briroto.H;
import com.briroto.android.hal.Helpers;

import org.json.JSONObject;

/**
 * User object from Facebook
 *
 */
class FacebookUser extends FacebookObject implements GFacebookUser
{
    @Override
    public String toString()
    {
        return super.toString() + "\n  name: " + _name + "\n  pic: " + _picture;
    }

    /**
     * Returns the user's ID
     *
     * @return  Returns the user's ID
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Returns the user's name
     *
     * @return  Returns the user's name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Returns the URL to the user's picture
     *
     * @param size   Size of picture to return
     * @return  Returns URL to the user's picture
     */
    public String getPictureUrl(int size)
    {
        // Sizes 2, 3 and 4 swap every "_q." in the URL. For example, "abc_q.jpg" with size 3 gives
        // "abc_s.jpg". Other sizes return the stored URL unchanged.
        if (false == Helpers.isEmpty(_picture))
        {
            if (size == 2)
            {
                return _picture.replace("_q.", "_t.");
            }
            else if (size == 3)
            {
                return _picture.replace("_q.", "_s.");
            }
            else if (size == 4)
            {
                return _picture.replace("_q.", "_n.");
            }
        }

        // Null or empty when no picture was parsed or kept.
        return _picture;
    }

    @Override
    public void parse(JSONObject obj)
    {
        _name = H.getJsonString(obj, "name");

        boolean isSilhouette = false;
        String picture = null;

        // Check for a nested picture data object
        JSONObject pictureObj = obj.optJSONObject("picture");
        if (pictureObj != null)
        {
            JSONObject dataObj = pictureObj.optJSONObject("data");

            if (dataObj != null)
            {
                isSilhouette = dataObj.optBoolean("is_silhouette");
                // optString returns an empty string when "url" is missing, so the empty check
                // below still falls back.
                picture = dataObj.optString("url");
            }
        }

        // In case picture wasn't found, check further in the base root of the object
        if (Helpers.isEmpty(picture))
        {
            picture = H.getJsonString(obj, "picture");
        }

        // Keep the picture unless it is a silhouette without an http URL
        if (picture != null && (false == isSilhouette || picture.startsWith("http")))
        {
            _picture = picture;
        }
        else
        {
            _picture = null;
        }
    }

    /**
     * Create a FacebookUser with already known data.
     * @param id id of the user
     * @param name name of the user
     * @param picture picture of the user
     */
    /*package*/ FacebookUser(String id, String name, String picture)
    {
        super(id);
        _name = name;
        _picture = picture;
    }

    /**
     * Create a FacebookUser
     * @param id ID of the user
     */
    public FacebookUser(String id)
    {
        super(id);
    }

    private String _name;
    private String _picture;
}
