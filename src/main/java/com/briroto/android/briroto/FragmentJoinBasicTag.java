/*
 * Lets the user enter a public tag name and try to join it. The input filter keeps only letters,
 * digits and underscores, and each edit refreshes a preview, hides the status line and enables the
 * join button only for a non-empty name. A click looks the name up through the group manager: no
 * group shows a "does not exist" status, a group in state 4 opens at once, and any other group is
 * subscribed to until its events arrive. Type 10 events then open a dialog that offers to share a
 * ticket to the tag or view it, or they show the missing-tag status. The fragment listens to the
 * group manager only between resume and pause, and to at most one joining group, which is dropped
 * when replaced or when the view is destroyed.
 */
package com.briroto.android.briroto;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.hal.Helpers;
import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentJoinBasicTag extends GFragment implements GEventListener
{
    public FragmentJoinBasicTag()
    {
    }

    /**
     * Holds the name typed by the user; the click handler reads and trims it again rather than
     * caching it.
     */
    private TextInputEditText _tagName;
    /**
     * Only onDoesNotExist makes this status line visible, and every text change makes it invisible
     * again.
     */
    private TextView _reserveStatus;
    private View _btnJoin;
    /**
     * The single group this fragment is registered on as a listener while it waits for that
     * group's events; null when there is none.
     */
    private GGroup _joiningGroup;

    /**
     * Needs an attached context for the colour lookups, so it runs only once the view exists.
     * Setting both the enabled state and the tint keeps the button's look in step with whether it
     * can be clicked.
     */
    private void enableJoinButton(boolean enabled){
        ColorStateList enabledColor = ColorStateList.valueOf(getContext().getColor(R.color.dark_orange_text));
        ColorStateList disabledColor = ColorStateList.valueOf(getContext().getColor(R.color.grey_204));
        _btnJoin.setEnabled(enabled);
        _btnJoin.setBackgroundTintList(enabled ? enabledColor : disabledColor);
    }

    /**
     * Reached both from a failed lookup on click and from a type 10 event with bit 1, so the
     * message appears whichever way the missing tag is reported.
     */
    private void onDoesNotExist(){
        _reserveStatus.setVisibility(View.VISIBLE);
        _reserveStatus.setTextColor(getContext().getColor(R.color.history_expire_delete_button_text));
        _reserveStatus.setText(R.string.tag_does_not_exist);
    }

    /**
     * Shows a two-button dialog for a tag that now exists, and does nothing if the fragment is no
     * longer attached to an activity.
     */
    private void onGroupExists(final GGroup group){
        if( getActivity() == null )
        {
            return;
        }

        final String message = G.getStr(R.string.join_tag_msg);
        final String positive = G.getStr(R.string.share_to_tag);
        final String negative = G.getStr(R.string.main_view_map);

        G app = G.get();
        app
                .getWindowManager()
                .pushDialog(DialogMsgBox.newInstance(null, message, positive, negative, false, new DialogMsgBox.MsgBoxListener() {
                    @Override
                    public boolean onAction(DialogMsgBox dialog, int action)
                    {
                        // The dialog can outlive the activity that opened it. The handler returns
                        // true on every path, including when no Briroto activity is found.
                        Briroto briroto = Helpers.tryCast(FragmentJoinBasicTag.this.getActivity(), Briroto.class);
                        if( briroto == null )
                        {
                            return true;
                        }

                        // Action 1 is treated as the positive button here; any other action,
                        // including the negative one, opens the group instead.
                        if( 1 == action )
                        {
                            // 30 minute ticket shared to the tag
                            GTicket ticket = BrirotoFactory.createTicket(1800000, null, null);
                            // The group name is passed as both of the invite's name arguments.
                            ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, group.getName(), group.getName()));

                            briroto.pushFragment(FragmentConfigurator.newInstance(new TicketBuilder(ticket, TicketBuilder.Type.New, "new")));
                        }
                        else
                        {
                            briroto.navigate(group);
                        }

                        return true;
                    }
                }));
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.join_a_public_tag);
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_join_basic_tag, container, false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every insertion or replacement. The first argument is the inserted text, and all
        // of it must match, otherwise it is replaced by an empty string and nothing is inserted.
        // Pasting "ab_1" is kept, while pasting "a b" is dropped whole. A deletion passes an empty
        // source, which fails the "+" pattern, and returning empty for it still deletes.
        final InputFilter TAG_FILTER = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3)
            {
                final Pattern tagPattern = Pattern.compile("[A-Za-z0-9_]+");

                Matcher matcher = tagPattern.matcher(charSequence);
                if (!matcher.matches()) {
                    return "";
                } else {
                    return charSequence;
                }
            }
        };

        final TextView tagPreview = view.findViewById(R.id.url_preview);
        _reserveStatus = view.findViewById(R.id.reserve_status);

        _tagName = view.findViewById(R.id.tag_name);
        _tagName.setFilters(new InputFilter[] {TAG_FILTER});
        _tagName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String tagName = _tagName.getText().toString().trim();
                tagPreview.setText("https://share.example/!"+tagName);

                // INVISIBLE rather than GONE keeps the status line's space, so the layout does not
                // jump as the user types.
                _reserveStatus.setVisibility(View.INVISIBLE);

                boolean enabled = !Helpers.isEmpty(tagName);
                enableJoinButton(enabled);
            }
        });

        _btnJoin = view.findViewById(R.id.btn_join_tag);

        // Starts disabled because the field starts empty and afterTextChanged has not run yet.
        enableJoinButton(false);
        _btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup returns at once, and its result picks one of three paths.
                GGroup group = BrirotoUtils.getGroupManager().viewGroup(FragmentJoinBasicTag.this._tagName.getText().toString().trim());

                if(group == null){
                    onDoesNotExist();
                    return;
                }
                else if(group != null && group.getState() == 4){ // group is already available, navigate directly
                    Briroto briroto = Helpers.tryCast(getActivity(), Briroto.class);
                    if( briroto == null )
                    {
                        return;
                    }

                    briroto.navigate(group);
                }
                else{
                    // Drops any earlier joining group first, so repeated clicks never leave this
                    // fragment registered on two groups.
                    stopListeningToJoiningGroup();

                    _joiningGroup = group;
                    group.addListener(FragmentJoinBasicTag.this);
                }
            }
        });
    }

    private void stopListeningToJoiningGroup() {
        if(_joiningGroup != null){
            _joiningGroup.removeListener(this);
            _joiningGroup = null;
        }
    }


    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object object) {
        // Both bits are tested independently, so a code with both 0x100 and 1 set runs both
        // handlers in that order.
        if(type == 10) {
            if((code & 0x100) != 0){
                onGroupExists((GGroup)object);
            }

            if((code & 1) != 0) {
                onDoesNotExist();
            }
        }
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        G app = G.get();
        GBriroto g = app.getBriroto();

        // Paired with the removal in onPauseEx, so the manager stops calling this fragment while
        // it is not in the foreground.
        g.getGroupManager().addListener(this);
    }

    @Override
    public void onPauseEx()
    {
        super.onPauseEx();
        G app = G.get();
        GBriroto g = app.getBriroto();

        g.getGroupManager().removeListener(this);
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters from the joining group before the views go away, since its events would
        // otherwise touch views of a destroyed layout.
        stopListeningToJoiningGroup();
        super.onDestroyView();
    }

    public static FragmentJoinBasicTag newInstance()
    {
        return new FragmentJoinBasicTag();
    }
}
