/*
 * Builds one recipient cell of the grid from a ticket and a category code. The adapter supplies
 * the code as 0 to 5 for favorites, recents, call log, calendar, social and phone favorites. The
 * code picks the icon and how the first text line is built. Texts are computed once in
 * onCreateView and then cycled by three chained animations without end: hold two seconds, fade out
 * one second, swap texts, fade in one second, then hold again. The cycle starts only when onFocus
 * is called and the ticket has a message or a destination.
 */
package com.briroto.android.briroto.ui;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.InviteImageView;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.ui.GDrawableExt;

public class RecipientFragment extends Fragment {

    private InviteImageView avatar;
    private GTicketPrivate ticket;
    private int rowType;
    private TextView nameView;
    private TextView line1View;
    private TextView line2View;
    private ImageView iconView;
    private LinearLayout textFields;

    /**
     * Default texts, restored on every second toggle; the message and destination texts are the
     * alternates.
     */
    private String line1Text;
    private SpannableString line2Text;
    private String messageText;
    private String destinationText;

    final Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
    final Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
    final Animation holdAnimation = new AlphaAnimation(1f, 1f);
    /**
     * 1 while the default texts show and 2 after a swap to the message or destination texts;
     * toggleTextFields flips it.
     */
    private int textState = 1;

    /**
     * setTicket casts to GTicketPrivate, so the ticket passed in must be of that type.
     */
    public static RecipientFragment newInstance(GTicket ticket, int rowType) {
        RecipientFragment recipientFragment = new RecipientFragment();

        recipientFragment.setTicket(ticket);
        recipientFragment.setRowType(rowType);

        return recipientFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recipient, container, false);
        avatar = (InviteImageView) v.findViewById(R.id.avatar);
        nameView = (TextView) v.findViewById(R.id.name);
        textFields = (LinearLayout) v.findViewById(R.id.text_fields);
        line1View = (TextView) v.findViewById(R.id.line1);
        line2View = (TextView) v.findViewById(R.id.line2);
        iconView = (ImageView) v.findViewById(R.id.icon);

        // A null ticket, which the adapter returns for a cell outside its lists, leaves the
        // inflated layout without texts, icon or avatar.
        if( null != ticket ) {
            //Set text and images
            nameView.setText(getDisplayName());
            iconView.setImageDrawable(getIconDrawable());

            //Store text
            line1Text = getLine1Text();
            line2Text = getLine2Text();
            messageText = getMessageText();
            destinationText = getDestinationName();

            //Set text
            line1View.setText(line1Text);
            line2View.setText(line2Text);

            // The ticket's context entry for this key, when it is a GDrawableExt, supplies the
            // avatar image. Otherwise the first invite drives the avatar, and with no invites the
            // avatar stays as inflated.
            GDrawableExt drawableExt = (GDrawableExt)ticket.getContext(983041L);
            if(null != drawableExt) {
                avatar.setImageDrawable(drawableExt.getImage());
            } else if( ticket.getInvites().length() > 0 ) {
                avatar.setInvite(ticket.getInvites().at(0));
            }

            // Only configures the animation chain; nothing moves until onFocus starts the hold
            // animation.
            startTextAnimations();
        }
        return v;
    }

    private void setTicket(GTicket ticket) {
        this.ticket = (GTicketPrivate)ticket;
    }

    private void setRowType(int rowType) {
        this.rowType = rowType;
    }

    /**
     * Falls back in order: the ticket name, then a fixed label for first-invite types 5, 4 and 10,
     * then the invite's name, then its address. The unknown_user string is used when the ticket
     * has no usable first invite.
     */
    private String getDisplayName() {
        String displayName = getActivity().getString(R.string.unknown_user);

        if (null != ticket) {
            if (null != ticket.getName()) {
                displayName = ticket.getName();
            }
            // We don't have a name, so derive it from available info
            else if (null != ticket && ticket.getInvites() != null && ticket.getInvites().length() > 0 &&
                    null != ticket.getInvites().at(0)) {
                GInvite invite = ticket.getInvites().at(0);
                if (invite.getType() == 5)
                    displayName = "Facebook";
                else if (invite.getType() == 4)
                    displayName = "Twitter";
                else if (invite.getType() == 10)
                    displayName = "Evernote";
                else if (null != invite.getName()) {
                    displayName = invite.getName();
                } else {
                    displayName = invite.getAddress();
                }
            }
        }

        return displayName;
    }

    private String getLine1Text() {
        String address = "";

        //Get address text
        if(null != ticket && ticket.getInvites() != null && ticket.getInvites().length() > 0 &&
                null != ticket.getInvites().at(0)) {
            // Category 4 shows the first invite's name and category 3 shows the attendee label
            // with the invite count, for example "<label> (3)" for three invites. Every other
            // category shows the first invite's address, and with no invites the line stays empty.
            if(4 == rowType) {
                address = ticket.getInvites().at(0).getName();
            } else if(3 == rowType) {
                int numberInvites = ticket.getInvites().length();
                address = getActivity().getString(R.string.mtg_attendees) + " (" + String.valueOf(numberInvites) + ")";
            } else {
                address = ticket.getInvites().at(0).getAddress();
            }
        }

        return address;
    }

    private SpannableString getLine2Text() {
        // Null only when there is no ticket, and onCreateView never calls this without one.
        SpannableString timeText = null;

        if (null != ticket) {
            //Set duration information
            timeText = buildDurationText(ticket);
        }

        return timeText;
    }

    private String getMessageText() {
        return (null != ticket && !Helpers.isEmpty(ticket.getMessage())) ? ticket.getMessage() : null;
    }

    private String getDestinationName() {
        return (null != ticket && null != ticket.getDestination()) ? ticket.getDestination().getName() : null;
    }

    /**
     * Categories 0 to 3 and 5 map to fixed icons that match the banner icons the adapter uses for
     * those rows. Category 4 picks an icon from the first invite's type and returns null for types
     * other than 5, 4 and 10, as does code -1.
     */
    private Drawable getIconDrawable() {
        Drawable icon = null;

        if (0 == rowType) {
            icon = getActivity().getResources().getDrawable(R.drawable.ic_favorite_glympses);
        }
        else if(5 == rowType) {
            icon = getActivity().getResources().getDrawable(R.drawable.ic_list_favorites);
        }
        else if(1 == rowType) {
            icon = getActivity().getResources().getDrawable(R.drawable.ic_list_history);
        }
        else if(2 == rowType) {
            icon = getActivity().getResources().getDrawable(R.drawable.ic_list_recent);
        }
        else if(3 == rowType) {
            icon = getActivity().getResources().getDrawable(R.drawable.ic_list_calendar);
        }
        else if ( 4 == rowType ) {
            int type = 0;
            if (null != ticket && null != ticket.getInvites() && ticket.getInvites().length() > 0) {
                type = ticket.getInvites().at(0).getType();
            }

            if (type == 5) {
                icon = getActivity().getResources().getDrawable(R.drawable.ic_list_facebook);
            }
            else if (type == 4) {
                icon = getActivity().getResources().getDrawable(R.drawable.ic_list_twitter);
            }
            else if (type == 10) {
                icon = getActivity().getResources().getDrawable(R.drawable.ic_list_evernote);
            }
        }

        return icon;
    }

    private SpannableString buildDurationText(GTicket ticket) {
        // Duration text
        long duration = ticket.getDuration();
        int startArrow;
        int endArrow;
        String stringToSpan;
        StringBuilder builder = new StringBuilder();

        builder.append(ActivityHelpers.durationToStr(getActivity(), duration, false, true));

        // If the duration text is "1h" (length 2), startArrow is 3. After the 9-character "
        // <arrow> " is appended the length is 11, so endArrow is 10 and the span covers indices 3
        // to 9, exactly the "<arrow>" placeholder, with the spaces around it kept as text.
        startArrow = builder.length() + 1;
        builder.append(" <arrow> ");
        endArrow = builder.length() - 1;

        builder.append(ActivityHelpers.formatExpireTimeFromDuration(getActivity(), ticket));

        stringToSpan = builder.toString();
        SpannableString spannable = new SpannableString(stringToSpan);

        // Insert arrow between string pieces
        spannable.setSpan(new ImageSpan(getActivity(), R.drawable.ic_txt_time_arrow),
                startArrow, endArrow, 0);

        return spannable;
    }

    private void startTextAnimations() {
        // Fill-after keeps each animation's end opacity, so the fields stay invisible between the
        // end of the fade-out and the start of the fade-in.
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillEnabled(true);
        fadeOutAnimation.setFillAfter(true);

        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillEnabled(true);
        fadeInAnimation.setFillAfter(true);

        holdAnimation.setDuration(2000);
        holdAnimation.setFillEnabled(true);
        holdAnimation.setFillAfter(true);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Texts are swapped while the fields are fully faded out, so the change never
                // shows mid-fade.
                toggleTextFields();

                textFields.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {@Override
        public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closes the loop hold, fade out, fade in, hold; each text set is on screen for
                // about four seconds, counting its fade in, hold and fade out.
                textFields.startAnimation(holdAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        holdAnimation.setAnimationListener(new Animation.AnimationListener() {@Override
        public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                textFields.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void toggleTextFields() {
        // If both message and destination are null, the texts stay as they were, though textState
        // still becomes 2.
        if (1 == textState) {
            textState = 2;

            //display message and destination text
            if (null != messageText && null != destinationText) {
                line1View.setText(messageText);
                line1View.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_txt_message), null, null, null);

                line2View.setText(destinationText);
                line2View.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_txt_destination), null, null, null);
            }
            //only display message text
            else if (null != messageText) {
                line1View.setText(messageText);
                line1View.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_txt_message), null, null, null);

                line2View.setText(null);
                line2View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            //only display destination text
            else if (null != destinationText) {
                line1View.setText(destinationText);
                line1View.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_txt_destination), null, null, null);

                line2View.setText(null);
                line2View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            textState = 1;

            // Returning to state 1 restores the stored address and duration texts and moves the
            // icon to the duration line.
            line1View.setText(line1Text);
            line1View.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            line2View.setText(line2Text);
            line2View.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_txt_time), null, null, null);
        }
    }

    /**
     * Called by the activity on the fragment the adapter returns for the selected cell. Starting
     * the hold animation replaces any running step and restarts the loop from its two-second hold.
     */
    public void onFocus() {
        if (null != messageText || null != destinationText) {
            textFields.startAnimation(holdAnimation);
        }
    }
}
