/*
 * Shows a dialog offering to reply to a contact by sending a ticket with a fixed duration and a
 * default message. onCreate builds an invite for the given address, then lays out a title, the
 * requester's name and avatar with a summary, an action button and a back button, and adds itself
 * to the FitApp's dialog list. Pressing the action button sends the ticket through the global G
 * object and returns the app to its home screen.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.api.GInvite;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.partners.projectb.AvatarHelpers;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.ui.GDrawableExt;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;

public class FitTriggeredSendNotification extends FitDialogBase {


    public FitTriggeredSendNotification(Context context, FitApp fitApp, String contact) {
        super(context, 0);
        _context = context;
        _fitApp = fitApp;
        _address = contact;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The invite must exist before showActionButton and showRequestInfo run, because the click
        // handler adds it to the ticket and the info label uses it to look up the contact and
        // avatar.
        _invite = LibFactory.createInvite(3, _address, _address);
        _invite.setBrand(FitService.getBrand());

        setWidgetGap(0.0f);
        setWidgetAlignment(2);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        ScupLabel title = new ScupLabel(this);
        title.setAlignment(192);
        title.setWidth(-1);
        title.setHeight(-2);
        title.setBackgroundColor(_context.getResources().getColor(R.color.fit_title_bg));
        title.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        title.setTextSize(6);
        title.setText(_context.getString(R.string.fit_reply_with_a_briroto));
        title.show();

        showActionButton();
        showRequestInfo();
        showBackButton(_context, _fitApp);

        _fitApp._dialogList.add(this);
    }

    private void showActionButton() {
        setActionButton(R.drawable.fit_confirm_button);
        setActionButtonClickListener(new ActionButtonClickListener() {
            @Override
            public void onClick(ScupDialog dialog) {
                GTicketPrivate ticket = LibFactory.createTicket(false);
                // 1800000 equals 30 × 60 × 1000, which matches the "30" minutes that
                // showRequestInfo hard-codes in its summary label, so the two must be changed
                // together.
                ticket.setDuration(1800000);
                ticket.setMessage(_context.getString(R.string.fit_default_message));

                ticket.addInvite(_invite);
                G.get().getBriroto().sendTicket(ticket);

                _fitApp.clearToHomeScreenFromNotification();
            }
        });

    }

    private void showRequestInfo() {

        // Shows the contact's name when the contacts manager resolves the invite to a contact with
        // a non-null name, and otherwise falls back to the raw address passed to the constructor.
        String address = _address;
        GContact contact = G.get().getContactsManager().getContactAndMethod(_invite);
        if (contact != null && contact.getName() != null) {
            address = contact.getName();
        }

        ScupLabel address_label = new ScupLabel(this);
        address_label.setAlignment(192);
        address_label.setWidth(-1);
        address_label.setHeight(-2);
        address_label.setTextSize(7);
        address_label.setMargin(0, 0, 0, 0);
        address_label.setPadding(0, 0, 0, 0);
        // String concatenation renders a null address as the text "null" instead of throwing.
        address_label.setText("" + address);
        address_label.show();

        ScupLabel request_label = new ScupLabel(this);
        request_label.setAlignment(64);
        request_label.setWidth(-1);
        request_label.setHeight(-2);
        request_label.setIconPosition(1);
        request_label.setTextSize(7);

        request_label.setTextColor(_context.getResources().getColor(R.color.fit_title_color));

        // The avatar is scaled to 70 by 70 and passed through compress and decompress before its
        // bitmap is used; a missing image or a failed compress both fall back to the placeholder
        // icon.
        GDrawablePrivate img = (GDrawablePrivate) AvatarHelpers.getImage(_context, _invite);
        if(img != null) {
            img.setScale(true, 2, 70, 70);
            if (img.compress()) {
                img.decompress(false);
                request_label.setIcon(((GDrawableExt) img).getImage().getBitmap());
            } else {
                request_label.setIcon(R.drawable.fit_avatar_placeholder);
            }
        } else {
            request_label.setIcon(R.drawable.fit_avatar_placeholder);
        }

        String share_location = _context.getResources().getString(R.string.fit_share_location_for_label);
        // Builds text like "<share location> 30 <minutes>?", then a new line with "<message
        // label>: <default message>", the same default message the action button puts on the
        // ticket.
        String timer_label = "30 " + _context.getString(R.string.timer_minutes) + "?";
        String message_label = "\n" + _context.getString(R.string.fit_message_label) + ": ";
        request_label.setText(share_location + " " + timer_label + message_label + _context.getString(R.string.fit_default_message));
        request_label.show();
    }

    private final Context _context;
    private final FitApp _fitApp;
    private final String _address;
    /**
     * Not final because it is created only in onCreate, so it stays null until then.
     */
    private GInvite _invite;
}
