/*
 * Looks up three list view methods by name once, when the class is first loaded, makes them
 * accessible and publishes them as static fields. reflectionReady is true only if all three
 * lookups succeeded, so callers should check it before invoking any of the methods.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.lang.reflect.Method;

public abstract class ListViewReflection {

    /**
     * When false, methods found before the failing lookup keep their values and the rest stay
     * null.
     */
    public static final boolean reflectionReady;

    public static final Method positionSelectorMethod;

    public static final Method setNextSelectedPositionIntMethod;

    public static final Method setSelectedPositionIntMethod;

    static {
        boolean ready = false;
        Method positionSelector = null;
        Method setSelectedPositionInt = null;
        Method setNextSelectedPositionInt = null;
        Class<?> intType = Integer.TYPE;
        // Lookups run in order, so a NoSuchMethodException for setSelectedPositionInt leaves
        // positionSelector set and both setter fields null.
        try {
            // Matches positionSelector(int, View, boolean, float, float) declared on AbsListView.
            positionSelector = AbsListView.class.getDeclaredMethod("positionSelector", intType, View.class, Boolean.TYPE, Float.TYPE, Float.TYPE);
            positionSelector.setAccessible(true);
            setSelectedPositionInt = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", intType);
            setSelectedPositionInt.setAccessible(true);
            setNextSelectedPositionInt = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", intType);
            setNextSelectedPositionInt.setAccessible(true);
            ready = true;
        } catch (NoSuchMethodException e) {
            // The failure is printed and swallowed, so class loading still completes, with
            // reflectionReady left false.
            e.printStackTrace();
        }
        positionSelectorMethod = positionSelector;
        setSelectedPositionIntMethod = setSelectedPositionInt;
        setNextSelectedPositionIntMethod = setNextSelectedPositionInt;
        reflectionReady = ready;
    }
}
