package app;

import com.briroto.android.api.GCardManager;
import com.briroto.android.briroto.G;

/**
 * Small shared helpers of the car screens: joining display strings, the clock and the running
 * core's card manager.
 */
public class AppHelper
{
    //! a followed by b, e.g. concat("1.", "Favorites") is "1.Favorites".
    public static String concat(String a, String b)
    {
        return a + b;
    }

    //! The mark put in front of a list entry's name, e.g. decorate(" » ", "Bob") is " » Bob".
    public static String decorate(String mark, String name)
    {
        return mark + name;
    }

    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static GCardManager getCardManager()
    {
        return G.get().getBriroto().getCardManager();
    }
}
