/*
 * Holds a group's branding: a list of defined routes and points of interest, a flag for showing
 * whole routes, and a table of themes with one selected by currentThemeId. Every theme-dependent
 * getter and setter resolves the selected theme through getCurrentTheme and returns a default or
 * does nothing when none is found. update loads state from a stored primitive, replacing routes
 * and themes only when their keys are present, and toPrimitive writes it back in the same key
 * layout, URL-encoding route names on the way out that update decodes on the way in.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class GroupBranding implements GGroupBrandingPrivate
{
    /**
     * Key into themes for the active theme; null until update or createDefaultTheme sets it, and
     * it may name a theme that is absent from themes.
     */
    public String currentThemeId;
    /**
     * Holds both routes and single-place points of interest; getDefinedPois and getDefinedRoutes
     * split it by place count.
     */
    public GVector<GDefinedRoute> definedRoutes;
    public boolean displayEntireRoute;
    /**
     * Themes keyed by the "name" value of their data, as stored by update and createDefaultTheme.
     */
    public GHashtable<String, GGroupThemePrivate> themes;

    public GroupBranding()
    {
        definedRoutes = new GVector<GDefinedRoute>();
        currentThemeId = null;
        displayEntireRoute = false;

        themes = new GHashtable<String, GGroupThemePrivate>();
    }

    public final GGroupThemePrivate getCurrentTheme()
    {
        // The null check keeps a null id out of the table lookup; a null result here is what turns
        // every theme getter to its default.
        return currentThemeId != null ? themes.get(currentThemeId) : null;
    }

    public final void createDefaultTheme(GBrirotoPrivate briroto)
    {
        // Selects and stores a minimal theme whose only data is its name "0"; any theme already
        // stored under that key is replaced.
        currentThemeId = Helpers.staticString("0");
        GPrimitive primitive = CoreFactory.createPrimitive(2);
        primitive.put(Helpers.staticString("name"), currentThemeId);
        GroupTheme groupTheme = new GroupTheme(primitive, briroto);
        themes.put(currentThemeId, groupTheme);
    }

    /**
     * Getters
     */

    @Override
    public GArray<GDefinedRoute> getDefinedPois()
    {
        // A new vector each call, holding only entries with exactly one place; entries whose
        // places are null or empty appear in neither this list nor getDefinedRoutes, only in
        // getDefinedRoutesAndPois.
        GVector<GDefinedRoute> pois = new GVector<GDefinedRoute>();

        int length = definedRoutes.size();
        for (int i = 0; i < length; i++)
        {
            GDefinedRoute place = definedRoutes.elementAt(i);
            if (place.getPlaces() != null && place.getPlaces().length() == 1)
            {
                pois.addElement(place);
            }
        }

        return pois;
    }

    @Override
    public GArray<GDefinedRoute> getDefinedRoutesAndPois()
    {
        // Returns the stored vector itself, not a copy, so changes made by the caller alter this
        // object's routes.
        return definedRoutes;
    }

    @Override
    public GArray<GDefinedRoute> getDefinedRoutes()
    {
        // Entries with two or more places count as routes, the same filter as getDefinedPois with
        // the opposite place count.
        GVector<GDefinedRoute> routes = new GVector<GDefinedRoute>();

        int length = definedRoutes.size();
        for (int i = 0; i < length; i++)
        {
            GDefinedRoute place = definedRoutes.elementAt(i);
            if (place.getPlaces() != null && place.getPlaces().length() > 1)
            {
                routes.addElement(place);
            }
        }

        return routes;
    }

    @Override
    public boolean shouldDisplayEntireRoute()
    {
        return displayEntireRoute;
    }

    // from active theme

    @Override
    public boolean isNicknameAppliedToMembers()
    {
        // Defaults to true when no theme is selected, unlike the other theme getters, which
        // default to null.
        boolean isNicknameAppliedToMembers = true;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            isNicknameAppliedToMembers = currentTheme.isNicknameAppliedToMembers();
        }
        return isNicknameAppliedToMembers;
    }

    @Override
    public boolean isAvatarAppliedToMembers()
    {
        // Same true default as isNicknameAppliedToMembers.
        boolean isAvatarAppliedToMembers = true;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            isAvatarAppliedToMembers = currentTheme.isAvatarAppliedToMembers();
        }
        return isAvatarAppliedToMembers;
    }

    @Override
    public GImage getAvatar()
    {
        // Null when no theme is selected; the other object and string getters below return null in
        // the same case.
        GImage gImage = null;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            gImage = currentTheme.getAvatar();
        }
        return gImage;
    }

    @Override
    public String getHeaderHref()
    {
        String headerHref = null;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            headerHref = currentTheme.getHeaderHref();
        }
        return headerHref;
    }

    @Override
    public GArray<GGroupAd> getAds()
    {
        GArray<GGroupAd> ads = null;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            ads = currentTheme.getAds();
        }
        return ads;
    }

    @Override
    public String getTagNickname()
    {
        String tagNickname = null;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            tagNickname = currentTheme.getTagNickname();
        }
        return tagNickname;
    }

    @Override
    public GImage getLogo()
    {
        GImage gImage = null;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            gImage = currentTheme.getLogo();
        }
        return gImage;
    }

    @Override
    public String getLogoAlignment()
    {
        String align = null;
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            align = currentTheme.getLogoAlignment();
        }
        return align;
    }

    @Override
    public String getPrimaryColor()
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            // A stored value that fails Helpers.isValidHexColor is reported as null, so callers
            // only see a value that passed the check or null; the other color getters follow the
            // same rule.
            String primary = currentTheme.getPrimaryColor();
            if (Helpers.isValidHexColor(primary))
            {
                return primary;
            }
        }
        return null;
    }

    @Override
    public String getSecondaryColor()
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            String secondary = currentTheme.getSecondaryColor();
            if (Helpers.isValidHexColor(secondary))
            {
                return secondary;
            }
        }
        return null;
    }

    @Override
    public String getTertiaryColor()
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            String tertiary = currentTheme.getTertiaryColor();
            if (Helpers.isValidHexColor(tertiary))
            {
                return tertiary;
            }
        }
        return null;
    }

    @Override
    public String getHeaderColor()
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            String color = currentTheme.getHeaderColor();
            if (Helpers.isValidHexColor(color))
            {
                return color;
            }
        }
        return null;
    }

    /**
     * Setters
     */

    @Override
    public void setDefinedRoutes(GVector<GDefinedRoute> definedRoutes)
    {
        // Keeps the caller's vector by reference, replacing the one built in the constructor;
        // update later clears and refills whichever vector is held here.
        this.definedRoutes = definedRoutes;
    }

    @Override
    public void setDisplayEntireRoute(boolean displayEntireRoute)
    {
        this.displayEntireRoute = displayEntireRoute;
    }

    // from active theme

    @Override
    public void setAvatarAppliedToMembers(boolean applyToMembers)
    {
        // Like every theme setter below, this silently does nothing when no current theme is
        // found.
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setAvatarAppliedToMembers(applyToMembers);
        }
    }

    @Override
    public void setNicknameAppliedToMembers(boolean applyToMembers)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setNicknameAppliedToMembers(applyToMembers);
        }
    }

    @Override
    public void setTagNickname(String tagNickname)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setTagNickname(tagNickname);
        }
    }

    @Override
    public void setHeaderHref(String href)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            // The link is passed through Helpers.cleanUrl before it is stored; setAdHref does the
            // same, while the path setters store their value unchanged.
            currentTheme.setHeaderHref(Helpers.cleanUrl(href));
        }
    }

    @Override
    public void setAdHref(String href)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setAdHref(Helpers.cleanUrl(href));
        }
    }

    @Override
    public void setLogoAlignment(String align)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setLogoAlignment(align);
        }
    }

    @Override
    public void setAvatarPath(String path)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setAvatarPath(path);
        }
    }

    @Override
    public void setLogoPath(String path)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setLogoPath(path);
        }
    }

    @Override
    public void setAdPath(String path)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setAdPath(path);
        }
    }

    @Override
    public void setPreviewAvatar(GDrawable preview)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setPreviewAvatar(preview);
        }
    }

    @Override
    public void setPreviewLogo(GDrawable preview)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setPreviewLogo(preview);
        }
    }

    @Override
    public void setPreviewAd(GDrawable preview)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null)
        {
            currentTheme.setPreviewAd(preview);
        }
    }

    @Override
    public void setPrimaryColor(String color)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        // An empty value is let through so a color can be cleared; a non-empty value that fails
        // the hex check is dropped without error. The other color setters follow the same rule.
        if (currentTheme != null && (Helpers.isEmpty(color) || Helpers.isValidHexColor(color)))
        {
            currentTheme.setPrimaryColor(color);
        }
    }

    @Override
    public void setSecondaryColor(String color)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null && (Helpers.isEmpty(color) || Helpers.isValidHexColor(color)))
        {
            currentTheme.setSecondaryColor(color);
        }
    }

    @Override
    public void setTertiaryColor(String color)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null && (Helpers.isEmpty(color) || Helpers.isValidHexColor(color)))
        {
            currentTheme.setTertiaryColor(color);
        }
    }

    @Override
    public void setHeaderColor(String color)
    {
        GGroupThemePrivate currentTheme = getCurrentTheme();
        if (currentTheme != null && (Helpers.isEmpty(color) || Helpers.isValidHexColor(color)))
        {
            currentTheme.setHeaderColor(color);
        }
    }

    @Override
    public void update(GPrimitive brirotoData, GBrirotoPrivate briroto)
    {
        // With no data only the default theme is created; routes, the display flag and any other
        // existing themes are left as they are.
        if (brirotoData == null)
        {
            createDefaultTheme(briroto);
            return;
        }

        if (brirotoData.hasKey(Helpers.staticString("currentTheme")))
        {
            // Read before themes are loaded, so it may refer to a theme that the themes array
            // below does not contain.
            currentThemeId = brirotoData.getString(Helpers.staticString("currentTheme"));
        }

        if (brirotoData.hasKey(Helpers.staticString("definedRoutes")))
        {
            GPrimitive routesPrimitive = brirotoData.get(Helpers.staticString("definedRoutes"));
            GArray<GPrimitive> routesArray = routesPrimitive.getArray();
            // Existing routes are dropped only when the key is present; a payload without it keeps
            // the current list.
            definedRoutes.removeAllElements();
            int length = routesArray.length();
            for (int i = 0; i < length; i++)
            {
                GPrimitive routeData = routesArray.at(i);
                String name = routeData.getString(Helpers.staticString("name"));
                String routeUrl = routeData.getString(Helpers.staticString("path"));
                // Names are stored URL-encoded by toPrimitive, so they are passed through
                // Helpers.urlDecode before building the route; the path is used as stored.
                String cleanName = Helpers.urlDecode(name);
                GDefinedRoute route = new DefinedRouteImpl(cleanName, routeUrl, briroto);
                // Each route is loaded before it is added, so if a load throws, the rest of the
                // array is not processed and the list holds only the routes added so far.
                route.load();
                definedRoutes.addElement(route);
            }
        }

        if (brirotoData.hasKey(Helpers.staticString("displayEntireRoute")))
        {
            this.displayEntireRoute = brirotoData.getBool(Helpers.staticString("displayEntireRoute"));
        }

        if (brirotoData.hasKey(Helpers.staticString("themes")))
        {
            GPrimitive themesPrimitive = brirotoData.get(Helpers.staticString("themes"));
            GArray<GPrimitive> themesArray = themesPrimitive.getArray();
            // The table is emptied only when a themes key is present, so a payload without it
            // keeps the themes already loaded.
            themes.clear();
            int length = themesArray.length();
            for (int i = 0; i < length; i++)
            {
                GPrimitive groupThemeData = themesArray.at(i);
                // Entries without a name are skipped, and a later entry with the same name
                // replaces an earlier one in the table.
                if (groupThemeData.hasKey(Helpers.staticString("name")))
                {
                    String name = groupThemeData.getString(Helpers.staticString("name"));
                    GroupTheme groupTheme = new GroupTheme(groupThemeData, briroto);
                    themes.put(name, groupTheme);
                }
            }
            // Only an empty array triggers the default theme, which also resets currentThemeId to
            // "0", overriding any value read above.
            if (length == 0)
            {
                createDefaultTheme(briroto);
            }
        }
    }

    @Override
    public GPrimitive toPrimitive()
    {
        // Written with the same keys that update reads, so the result can be fed back into update.
        GPrimitive brirotoData = CoreFactory.createPrimitive(2);

        // current theme
        brirotoData.put(Helpers.staticString("currentTheme"), currentThemeId);

        // routes/places
        GPrimitive routesPrimitive = CoreFactory.createPrimitive(1);
        // Route entries are appended without keys in list order, each holding the encoded name and
        // the path.
        for (int i = 0, iCount = definedRoutes.size(); i < iCount; i++)
        {
            GPrimitive routeData = CoreFactory.createPrimitive(2);

            GDefinedRoute route = definedRoutes.at(i);
            // For a route named Blue line the stored name is Blue+line, which update later passes
            // through Helpers.urlDecode.
            routeData.put(Helpers.staticString("name"), encodeRouteName(route.getName()));
            routeData.put(Helpers.staticString("path"), route.getPath());

            routesPrimitive.put(routeData);
        }

        brirotoData.put(Helpers.staticString("definedRoutes"), routesPrimitive);

        // display entire route
        brirotoData.put(Helpers.staticString("displayEntireRoute"), displayEntireRoute);

        // themes
        GPrimitive themesPrimitive = CoreFactory.createPrimitive(1);
        // Themes are written in the table's enumeration order, not the order they were loaded; the
        // key is not written separately, and update takes each theme's key from the "name" field
        // of its data.
        Enumeration<String> keys = themes.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            GGroupThemePrivate theme = themes.get(key);
            themesPrimitive.put(theme.toPrimitive());
        }
        brirotoData.put(Helpers.staticString("themes"), themesPrimitive);

        return brirotoData;
    }

    private static String encodeRouteName(String name)
    {
        // A null name stays null rather than being encoded.
        if (name == null)
        {
            return null;
        }
        try
        {
            return URLEncoder.encode(name, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported by Java, so this fallback to the raw name is not expected
            // to run.
            return name;
        }
    }
}
