/*
 * Builds and handles the floating menu's action list. refreshItems empties the inherited _actions
 * list and refills it from the groups manager's active group. With no real group active it adds
 * the default actions followed by a favorites section. With a real group it adds three tag
 * actions: share, tell others and leave. It then tells _actionAdapter to redraw. The overridden
 * handlers read the active group or the window manager's current activity from G, then push a
 * configurator fragment, navigate, open the leave dialog or start a share chooser.
 */
package com.briroto.android.briroto.controls.gmenu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentFavorites;
import com.briroto.android.briroto.FragmentRequestConfigurator;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.dialogs.DialogLeaveGroup;

public class FloatingGMenuMain extends FloatingGMenu {

    public FloatingGMenuMain(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshItems() {
        // Clearing first matters: without it, each refresh would append another copy of the
        // actions to the adapter's list.
        _actions.clear();
        GGroup activeGroup = G.get().getGroupsManager().getActiveGroup();
        // A null group means no tag is selected, so the general menu is shown instead of the
        // tag-specific one.
        if (G.get().getGroupsManager().isNullGroup(activeGroup)) {
            setupDefaultActions();
            setupFavorites();
        } else {
            setupTagActions();
        }
        // A single full-data notification is used because the whole list may have been swapped
        // between the default and tag layouts.
        _actionAdapter.notifyDataSetChanged();
    }

    protected void setupTagActions() {
        // Action types: 10 = share with tag, 11 = tell about tag, 12 = leave tag
        _actions.add(new ActionItemViewModel(G.getStr(R.string.share_location), R.drawable.share_location_icon,
                10, null,
                R.color.primary, R.color.briroto_white_text));
        _actions.add(new ActionItemViewModel(G.getStr(R.string.tell_others_about_tag),
                R.drawable.ic_share_variant_white_24dp, 11, null,
                R.color.g_menu_light, R.color.briroto_white_text));
        _actions.add(new ActionItemViewModel(G.getStr(R.string.user_details_leave_group),
                R.drawable.ic_clear_grey600_24dp, 12));
    }

    private void setupFavorites(){
        // Action types: 3 = favorites header, 4 = favorite item, 5 = add favorite
        _actions.add(new ActionItemViewModel(G.getStr(R.string.quick_header_favorites), R.drawable.ic_star_orange, 3));
        GArray<GTicket> favorites = G.get().getBriroto().getFavoritesManager().getFavorites();
        // The loop caps the favorites at three and stops early on shorter lists. With five
        // favorites only indices 0 to 2 are added; with none, only the header and the add item
        // remain.
        for(int i = 0; i < 3 && i < favorites.length(); i++){
            GTicket tag = favorites.at(i);
            // The favorite ticket itself is carried in the item, not just its display name.
            _actions.add(new ActionItemViewModel(H.getTicketName(tag), R.drawable.ic_star_orange, 4, tag));
        }
        _actions.add(new ActionItemViewModel(G.getStr(R.string.add_favorite),
                R.drawable.ic_add_black_24dp, 5));
    }

    @Override
    protected void onAddFavorite() {
        // A new favorite starts from a builder with no existing ticket and no source string.
        G.get().getWindowManager().getCurrentActivity()
                .pushFragment(FragmentConfigurator.newInstance(new TicketBuilder(null, TicketBuilder.Type.NewFavorite, null)));
    }

    @Override
    protected void onFavorites() {
        // Requires the current activity to be a Briroto; any other activity type throws a
        // ClassCastException at this cast.
        final Briroto activity = (Briroto) G.get().getWindowManager().getCurrentActivity();
        activity.navigate(FragmentFavorites.class);
    }

    @Override
    protected void onLeaveTag() {
        GGroup tag = G.get().getGroupsManager().getActiveGroup();
        // Without a real active group there is nothing to leave, so no dialog is shown.
        if(tag != null && !G.get().getGroupsManager().isNullGroup(tag)){
            //Launch the leave tag dialog
            DialogLeaveGroup.leave(tag);
        }
    }

    @Override
    protected void onRequest() {
        // Uses the same cast as onFavorites, so the current activity must be a Briroto here too.
        final Briroto activity = (Briroto) G.get().getWindowManager().getCurrentActivity();
        activity.navigate(FragmentRequestConfigurator.class);
    }

    @Override
    protected void onSendFavorite(GTicket favorite) {
        if(favorite != null){
            // An existing favorite is reopened in the configurator as a Favorite-type builder
            // tagged with the source "fav".
            TicketBuilder ticketBuilder = new TicketBuilder(favorite, TicketBuilder.Type.Favorite, "fav");
            G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentConfigurator.newInstance(ticketBuilder));
        }else{
            //No favorite given: show all favorites
            onFavorites();
        }
    }

    @Override
    protected void onShare() {
        final Briroto activity = (Briroto) G.get().getWindowManager().getCurrentActivity();
        activity.navigate(FragmentConfigurator.class);
    }

    @Override
    protected void onShareWithTag() {
        GGroup tag = G.get().getGroupsManager().getActiveGroup();
        if(tag != null && !G.get().getGroupsManager().isNullGroup(tag)){
            //Check if we are already sharing in the tag, and if we are modify that ticket
            for(GGroupMember groupMember : tag.getMembers()){
                GUser groupMemberUser = groupMember.getUser();
                if(groupMemberUser != null && groupMemberUser.isSelf()){
                    GTicket groupMemberTicket = groupMember.getTicket();

                    long now = G.get().getBriroto().getTime();
                    if(groupMemberTicket != null && groupMemberTicket.getExpireTime() > now){
                        final TicketBuilder ticketBuilder = new TicketBuilder(groupMemberTicket, TicketBuilder.Type.Modify, "map");
                        G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentConfigurator.newInstance(ticketBuilder));
                        return;
                    }
                }
            }

            //Not sharing in this tag yet: start a new ticket with a tag invite
            final TicketBuilder ticketBuilder = new TicketBuilder();
            ticketBuilder._source = "map";
            ticketBuilder._type = TicketBuilder.Type.New;

            // The invite targets the tag by its name, so the new ticket is shared into the active
            // tag.
            ticketBuilder.add(new InviteBuilder(true, 7, tag.getName(), null));
            G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentConfigurator.newInstance(ticketBuilder));
        }
    }

    @Override
    protected void onTellAboutTag() {
        // Expects getActiveGroup to return a group, because its name is read without the null or
        // null-group checks that the other tag handlers make.
        final String tag = G.get().getGroupsManager().getActiveGroup().getName();
        // The tag name is inserted after the link's "!" marker as-is, with no encoding.
        String url = String.format("http://share.example/!%s", tag);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, G.getStr(R.string.group_invite_link_hint_1s, url));
        sendIntent.setType("text/plain");
        // The chooser lets the user pick which app sends the text, titled with the same string as
        // the menu item.
        G.get().getWindowManager().getCurrentActivity().startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.tell_others_about_tag)));
    }
}
