/*
 * Packs many small two-argument callbacks into one class. The constructor stores a case index and
 * two captured objects. invoke switches on that index, casts the captures and its own two
 * arguments to the types that case expects, and runs that case's body. Most cases from 0 to 12 do
 * their work inline: composable calls, node handling for a slot table, grid column sizing, lazy
 * item lookup, measuring and text context menu building. Case 9, cases 13 through 21 and the
 * default forward to static content methods on screen classes. Calls share nothing except the
 * three final fields.
 */
package unnamed;

import android.app.RemoteAction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.textclassifier.TextClassification;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.briroto.FragmentDataRateView;
import com.briroto.android.briroto.FragmentFavoritesCompose;
import com.briroto.android.briroto.FragmentHistoryCompose;
import com.briroto.android.briroto.FragmentLoadBrandingImages;
import com.briroto.android.briroto.FragmentManagePremiumTabbed;
import com.briroto.android.briroto.FragmentModifyPremiumTag;
import com.briroto.android.briroto.FragmentPickAssetImages;
import com.briroto.android.briroto.FragmentPremiumDemos;
import com.briroto.android.briroto.FragmentPrivateGroups;
import com.briroto.android.briroto.FragmentTags;
import com.briroto.android.briroto.components.LeftNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one case when it is built, so the casts in invoke only match the
 * objects its creator passed for that case; objects of other types make those casts throw
 * ClassCastException.
 */
public final class ComposeLambda implements ko1 {

    /**
     * Picks the branch in invoke; 0 to 21 have their own cases, and any other value, including
     * negatives, falls to the default FragmentTags branch.
     */
    public final int caseIndex;
    /**
     * Captured objects whose types depend on caseIndex; each case casts them to the types it
     * expects.
     */
    public final Object first;
    public final Object second;

    public ComposeLambda(int i, Object firstArg, Object secondArg) {
        caseIndex = i;
        first = firstArg;
        second = secondArg;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int index = caseIndex;
        // Marker that cases 2 and 6 compare with the value read from L; a match, or a reported
        // change of the key object, makes those cases build a new value and store it with g0.
        fv8 empty = ze0.a;
        // Returned by the inline branches that produce no value of their own.
        m15 unit = m15.a;
        Object secondArg = second;
        Object firstArg = first;
        switch (index) {
            case 0:
                ys2 owner = (ys2) firstArg;
                wn1 onChange = (wn1) secondArg;
                af0 composer = (af0) p1;
                // p2 is ignored here; the last argument comes from ui8.D(1) rather than from the
                // caller's flags, as in cases 1 and 3.
                n9.a(owner, onChange, composer, ui8.D(1));
                return unit;
            case 1:
                bk0 renderer = (bk0) firstArg;
                ak0 item = (ak0) secondArg;
                af0 composer2 = (af0) p1;
                renderer.a(item, composer2, ui8.D(1));
                return unit;
            case 2:
                to4 dataSource = (to4) firstArg;
                ep4 menuScope = (ep4) secondArg;
                af0 composer3 = (af0) p1;
                int intValue = (Integer) p2;
                tp1 composerImpl = (tp1) composer3;
                // O receives the low bit of the flags and whether the low two bits differ from 2,
                // for example (0, false) for 2 and (1, true) for 3. When it returns false the body
                // is skipped and R is called instead. Cases 6 and 8 use the same check.
                if (composerImpl.O(intValue & 1, (intValue & 3) != 2)) {
                    // The o8 wrapper around dataSource's data accessor is rebuilt only when f
                    // reports that dataSource changed or nothing is stored yet, so recompositions
                    // with the same source reuse it.
                    boolean changed = composerImpl.f(dataSource);
                    Object remembered = composerImpl.L();
                    if (changed || remembered == empty) {
                        remembered = androidx.compose.runtime.d.b(new o8(0, dataSource, to4.class, "data", "data()Landroidx/compose/foundation/text/contextmenu/data/TextContextMenuData;", 0, 4));
                        composerImpl.g0(remembered);
                    }
                    // The stored object is read as ng4, and its current value is the menu data
                    // handed to sv0.a together with menuScope.
                    sv0.a(menuScope, (so4) ((ng4) remembered).getValue(), composerImpl, 0);
                } else {
                    composerImpl.R();
                }
                return unit;
            case 3:
                ep4 menuScope2 = (ep4) firstArg;
                so4 menuData = (so4) secondArg;
                af0 composer4 = (af0) p1;
                // Same sv0.a render as case 2, but with menu data captured directly instead of
                // read from a stored holder.
                sv0.a(menuScope2, menuData, composer4, ui8.D(1));
                return unit;
            case 4:
                ts3 applier = (ts3) firstArg;
                sc4 slotTable = (sc4) secondArg;
                int slotIndex = (Integer) p1;
                // Handles the node by type. A je0 goes to c on applier.e and a tv3 is left alone.
                // A yp1 or kp3 is first passed with the slot table and index to mz.R, then handed
                // to applier.e or has c called on it. Any other type is ignored.
                Object node = p2;
                if (node instanceof je0) {
                    ((lx2) applier.e).c((je0) node);
                } else if (!(node instanceof tv3)) {
                    if (node instanceof yp1) {
                        // mz.R runs before the node's own callback in both branches, so the slot
                        // table is updated first.
                        mz.R(slotTable, slotIndex, node);
                        applier.e((yp1) node);
                    } else if (node instanceof kp3) {
                        mz.R(slotTable, slotIndex, node);
                        ((kp3) node).c();
                    }
                }
                return unit;
            case 5:
                vs1 cells = (vs1) firstArg;
                wk arrangement = (wk) secondArg;
                dx0 density = (dx0) p1;
                ji0 constraints = (ji0) p2;
                // An unbounded maximum width is reported through w02.a, because splitting
                // Integer.MAX_VALUE across columns gives no usable sizes.
                if (ji0.i(constraints.a) == Integer.MAX_VALUE) {
                    w02.a("LazyVerticalGrid's width should be bound by parent.");
                }
                int width = ji0.i(constraints.a);
                int spacing = density.J(arrangement.a());
                int count = cells.a;
                // Spacing sits only between columns, so count minus one gaps are removed before
                // dividing. The pixels left over from integer division go one each to the leftmost
                // columns. For width 101, three columns and spacing 5, available is 91, baseSize
                // 30 and remainder 1, giving sizes 31, 30, 30.
                int available = width - ((count - 1) * spacing);
                int baseSize = available / count;
                int remainder = available % count;
                ArrayList sizeList = new ArrayList(count);
                for (int column = 0; column < count; column++) {
                    sizeList.add(Integer.valueOf((column < remainder ? 1 : 0) + baseSize));
                }
                int[] sizes = w90.O0(sizeList);
                int[] positions = new int[sizes.length];
                // The arrangement writes each column's offset into positions using left-to-right
                // direction, and sizes and positions are returned together in a d12.
                arrangement.e(density, width, sizes, l92.Ltr, positions);
                return new d12(20, sizes, positions);
            case 6:
                vc2 itemProvider = (vc2) firstArg;
                uc2 itemState = (uc2) secondArg;
                af0 composer5 = (af0) p1;
                int intValue3 = (Integer) p2;
                tp1 composerImpl2 = (tp1) composer5;
                if (composerImpl2.O(intValue3 & 1, (intValue3 & 3) != 2)) {
                    wc2 items = (wc2) itemProvider.b.invoke();
                    // itemState.c caches the last index of this item's key. If that index is past
                    // the end or now holds another key, the key is searched with d, and the cache
                    // is updated only on a hit. For example, a cached 5 with three items triggers
                    // a key search, and a key found at 1 stores 1.
                    int itemIndex = itemState.c;
                    Object key = itemState.a;
                    if (itemIndex >= items.a() || !items.e(itemIndex).equals(key)) {
                        int foundIndex = items.d(key);
                        itemIndex = foundIndex;
                        if (foundIndex != -1) {
                            itemState.c = itemIndex;
                        }
                    }
                    // An index of -1 means the key is gone, so nothing is emitted for the item;
                    // each branch passes its own constant to W and closes with p(false).
                    if (itemIndex != -1) {
                        composerImpl2.W(-1664741271);
                        om6.e(items, itemProvider.a, itemIndex, itemState.a, composerImpl2, 0);
                        composerImpl2.p(false);
                    } else {
                        composerImpl2.W(-1664505826);
                        composerImpl2.p(false);
                    }
                    // The b0 callback wrapping itemState is rebuilt when h reports that itemState
                    // changed, and it is passed with the key to n59.b.
                    boolean changed2 = composerImpl2.h(itemState);
                    Object remembered2 = composerImpl2.L();
                    if (changed2 || remembered2 == empty) {
                        remembered2 = new b0(16, itemState);
                        composerImpl2.g0(remembered2);
                    }
                    n59.b(key, (wn1) remembered2, composerImpl2);
                } else {
                    composerImpl2.R();
                }
                return unit;
            case 7:
                vc2 itemProvider2 = (vc2) firstArg;
                yc2 measurePolicy = (yc2) secondArg;
                wi4 measureScope = (wi4) p1;
                ji0 constraints2 = (ji0) p2;
                // Wraps the item provider and measure scope in a zc2 and measures with the raw
                // packed constraints value.
                return measurePolicy.a(new zc2(itemProvider2, measureScope), constraints2.a);
            case 8:
                vd0 content = (vd0) firstArg;
                ee2 contentScope = (ee2) secondArg;
                af0 composer6 = (af0) p1;
                int intValue4 = (Integer) p2;
                tp1 composerImpl3 = (tp1) composer6;
                if (composerImpl3.O(intValue4 & 1, (intValue4 & 3) != 2)) {
                    // Runs content in contentScope with 0 as its flags once the skip check passes.
                    content.a(contentScope, composerImpl3, 0);
                } else {
                    composerImpl3.R();
                }
                return unit;
            case 9:
                // Forwards the captures and both arguments unchanged to LeftNavigation.
                return LeftNavigation.predefinedRoutesContent((LeftNavigation) firstArg, (un1) secondArg, (af0) p1, (Integer) p2);
            case 10:
                ys2 owner2 = (ys2) firstArg;
                vd0 content2 = (vd0) secondArg;
                af0 composer7 = (af0) p1;
                // Cases 10 and 11 pass ui8.D(49) as the final argument, where cases 0, 1 and 3
                // pass ui8.D(1).
                uc5.b(owner2, content2, composer7, ui8.D(49));
                return unit;
            case 11:
                p51 iconHost = (p51) firstArg;
                Drawable drawable = (Drawable) secondArg;
                af0 composer8 = (af0) p1;
                iconHost.l(drawable, composer8, ui8.D(49));
                return unit;
            case 12:
                br4 fieldState = (br4) firstArg;
                cm0 onAction = (cm0) secondArg;
                qo4 menuBuilder = (qo4) p1;
                Context context = (Context) p2;
                // Case 12 fills a text context menu, reading the field's editability, text and
                // selection before choosing between classified and default items.
                boolean editable = fieldState.j();
                gh text = fieldState.m();
                TextClassification classification = null;
                String textString = text != null ? text.b : null;
                ss4 selection = fieldState.v;
                ss4 mappedSelection;
                if (selection != null) {
                    long selectionRange = selection.a;
                    a43 offsetMapping = fieldState.b;
                    // The selection long packs start in the high 32 bits and end in the low 32
                    // bits. Each is mapped through offsetMapping.g and repacked by ml9.a. For
                    // start 3 and end 7 the long is (3 << 32) | 7, which yields 3 and 7 before
                    // mapping.
                    mappedSelection = new ss4(ml9.a(offsetMapping.g((int) (selectionRange >> 32)), offsetMapping.g((int) (selectionRange & 0xffffffffL))));
                } else {
                    mappedSelection = null;
                }
                id3 classifierHolder = fieldState.i;
                // Adds the standard menu items; every path below calls it exactly once.
                ListContentLambda addDefaultItems = new ListContentLambda(11, fieldState, onAction, context);
                jh4 localKey = kd3.a;
                // The classification path needs API 28 or higher, text, a mapped selection and a
                // classifier holder. Otherwise only default items are added, plus uc5.f when both
                // text and selection exist.
                if (Build.VERSION.SDK_INT >= 28 && textString != null && mappedSelection != null && classifierHolder != null && (classifierHolder instanceof id3)) {
                    long classifierRange = mappedSelection.a;
                    Object classifierKey = classifierHolder.h_2;
                    yx2 pending = classifierHolder.e;
                    // A pending result is used only if its range matches the current selection and
                    // its text equals the current text; d(null) is then called on pending whether
                    // or not it matched.
                    if (pending.h()) {
                        oo4 result = (oo4) ((vd4) classifierHolder.g).getValue();
                        classification = result != null && ss4.b(classifierRange, result.b) && h32.f(textString, result.a) ? result.c : null;
                        pending.d(null);
                    }
                    if (classification == null) {
                        addDefaultItems.invoke(menuBuilder);
                    } else {
                        // With actions, the first action becomes an fp4 at index 0 ahead of the
                        // default items. Without actions, an fp4 at -1 is added only if the
                        // classification has an icon or label and also an intent or click
                        // listener.
                        if (!classification.getActions().isEmpty()) {
                            menuBuilder.a.a(new fp4(classifierKey, classification, 0));
                        } else if ((classification.getIcon() != null || !TextUtils.isEmpty(classification.getLabel())) && (classification.getIntent() != null || classification.getOnClickListener() != null)) {
                            menuBuilder.a.a(new fp4(classifierKey, classification, -1));
                        }
                        addDefaultItems.invoke(menuBuilder);
                        List<RemoteAction> actions = classification.getActions();
                        int size = actions.size();
                        // Actions from index 1 on are appended after the default items; index 0 is
                        // skipped because it was already added above.
                        for (int actionIndex = 0; actionIndex < size; actionIndex++) {
                            RemoteAction action = actions.get(actionIndex);
                            if (actionIndex > 0) {
                                menuBuilder.a.a(new fp4(classifierKey, classification, actionIndex));
                            }
                        }
                    }
                    // uc5.f runs after the menu items in both branches, using the mapped
                    // selection.
                    uc5.f(menuBuilder, context, editable, textString, mappedSelection.a);
                } else {
                    addDefaultItems.invoke(menuBuilder);
                    if (textString != null && mappedSelection != null) {
                        uc5.f(menuBuilder, context, editable, textString, mappedSelection.a);
                    }
                }
                return unit;
            case 13:
                // Cases 13 to 21 and the default forward unchanged arguments to static content
                // methods. Whether the fragment or its list comes first differs by case, so each
                // creator must pass them in the order its case casts.
                return FragmentDataRateView.dataRateViewContent((FragmentDataRateView) firstArg, (iw2) secondArg, (af0) p1, (Integer) p2);
            case 14:
                return FragmentFavoritesCompose.favoritesContent((SnapshotStateList) firstArg, (FragmentFavoritesCompose) secondArg, (af0) p1, (Integer) p2);
            case 15:
                return FragmentHistoryCompose.historyContent((FragmentHistoryCompose) firstArg, (SnapshotStateList) secondArg, (af0) p1, (Integer) p2);
            case 16:
                return FragmentLoadBrandingImages.brandingImagesContent((FragmentLoadBrandingImages) firstArg, (SnapshotStateList) secondArg, (af0) p1, (Integer) p2);
            case 17:
                return FragmentManagePremiumTabbed.renderSelectTagDialogContent((FragmentManagePremiumTabbed) firstArg, (un1) secondArg, (af0) p1, (Integer) p2);
            case 18:
                return FragmentModifyPremiumTag.composeScaffold((FragmentModifyPremiumTag) firstArg, (ng4) secondArg, (af0) p1, (Integer) p2);
            case 19:
                return FragmentPickAssetImages.assetImagesContent((FragmentPickAssetImages) firstArg, (SnapshotStateList) secondArg, (af0) p1, (Integer) p2);
            case 20:
                return FragmentPremiumDemos.composeDemoScreen((ComposeView) firstArg, (FragmentPremiumDemos) secondArg, (af0) p1, (Integer) p2);
            case 21:
                return FragmentPrivateGroups.showGroupsScreen((SnapshotStateList) firstArg, (FragmentPrivateGroups) secondArg, (af0) p1, (Integer) p2);
            default:
                // Every index not matched above, including negative ones, lands here.
                return FragmentTags.renderTagsList((FragmentTags) firstArg, (ArrayList) secondArg, (af0) p1, (Integer) p2);
        }
    }

    // The first int is not used; the second selects the case.
    public ComposeLambda(int unusedIndex, int i, Object firstArg, Object secondArg) {
        caseIndex = i;
        first = firstArg;
        second = secondArg;
    }
}
