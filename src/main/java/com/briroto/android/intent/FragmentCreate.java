/*
 * A screen that summarises a ticket before it is created. It shows the recipient rows, the
 * message, the destination and a duration timer, and enables the create button only when there are
 * recipients. The data reaches the screen through a DialogViewModel. newInstance fills it, and
 * onViewCreated and bindSummary read it back, using the ViewModelProvider default key for that
 * class. Those two methods get the model through viewModelStoreOwner(), so they see what
 * newInstance stored only when that owner's store is the activity's store. bindSummary runs again
 * on every resume, so message and destination text reflect later changes to the TicketBuilder.
 */
package com.briroto.android.intent;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.briroto.H;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.GFragment;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.ObservableList;
import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.controls.TimerControl;

import com.briroto.android.ui.GLYImageView;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import unnamed.Assert;

/**
 * The fragment keeps no fields; all its state sits in the shared DialogViewModel.
 */
public class FragmentCreate extends GFragment {

    /**
     * Callback reached through DialogViewModel.onCreate.
     */
    public interface CreateListener {
        void onCreate();
    }

    /**
     * Holder that outlives the fragment instance and carries the ticket being built, the calling
     * app's icon and name, and the create listener.
     */
    public static class DialogViewModel extends ViewModel {

        public TicketBuilder ticketBuilder;

        public Drawable callingIcon;
        public String callingName;

        public FragmentCreate.CreateListener listener;

        /**
         * The listener is read into a local once, so a null check and the call always act on the
         * same reference, and a missing listener turns the call into a no-op.
         */
        public void onCreate() {
            FragmentCreate.CreateListener current = listener;
            if (current != null) {
                current.onCreate();
            }
        }

        public void setTicketBuilder(TicketBuilder ticketBuilder) {
            this.ticketBuilder = ticketBuilder;
        }

        public void setCallingIcon(Drawable drawable) {
            callingIcon = drawable;
        }

        public void setCallingName(String name) {
            callingName = name;
        }

        public void setListener(FragmentCreate.CreateListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Builds the fragment and stores the arguments in the view model instead of a Bundle, so the
     * Drawable and listener need no serialisation; requires a current activity.
     */
    public static FragmentCreate newInstance(
            TicketBuilder ticketBuilder,
            String callingName,
            Drawable callingIcon,
            FragmentCreate.CreateListener listener) {
        FragmentCreate fragment = new FragmentCreate();

        // the view model lives in the current activity's store
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelStore store = activity.getViewModelStore();
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        CreationExtras extras = BrirotoUtils.activityDefaultExtras(activity, store, factory);
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        // The key built here matches the one ViewModelProvider.get(Class) uses by default, so this
        // model instance is the same one that other lookups of DialogViewModel on that store
        // return.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        // Only a local or anonymous class has no qualified name; the return covers the case where
        // the assertion does not throw.
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel dvm = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        dvm.setTicketBuilder(ticketBuilder);
        dvm.setCallingName(callingName);
        dvm.setCallingIcon(callingIcon);
        dvm.setListener(listener);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_create, container, false);
    }

    @Override
    public final void onResumeEx() {
        super.onResumeEx();
        bindSummary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewModelStoreOwner owner = viewModelStoreOwner();
        final ViewModelStore store = owner.getViewModelStore();
        // Owners without a default factory fall back to NewInstanceFactory, which creates
        // DialogViewModel through its no-argument constructor, leaving every field null.
        final ViewModelProvider.Factory factory = (owner instanceof HasDefaultViewModelProviderFactory) ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelProviderFactory() : new ViewModelProvider.NewInstanceFactory();
        final CreationExtras extras = BrirotoUtils.ownerDefaultExtras(owner, store, factory);
        final ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentCreate.DialogViewModel.class);
        final String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final FragmentCreate.DialogViewModel dvm = (FragmentCreate.DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        final TicketBuilder ticketBuilder = dvm.ticketBuilder;
        // With no ticket builder nothing is bound: no timer, rows or click listeners are set up.
        if (ticketBuilder == null) {
            return;
        }

        final Button actionButton =
                getView().findViewById(R.id.button_create);
        // The button starts disabled and only becomes enabled below when invites is non-null and
        // holds at least one item; a null list keeps it disabled.
        actionButton.setEnabled(false);

        final TimerControl timer =
                getView().findViewById(R.id.timer);
        timer.setBriroto(G.get().getBriroto());
        timer.setListener(new DurationTimerListener(dvm));
        // The timer starts from the ticket's stored duration and reports changes through a
        // listener that holds the view model.
        timer.setDurationMode(ticketBuilder._durationMs);

        bindSummary();

        final LinearLayout recipientsContainer =
                getView().findViewById(R.id.layout_recipient_list);
        // Old rows are removed first, so a second onViewCreated on the same layout does not add
        // the recipients twice.
        recipientsContainer.removeAllViews();

        boolean hasRecipients = false;
        int index = 0;

        final ObservableList<InviteBuilder> invites =
                ticketBuilder._invites;
        if (invites != null) {

            for (final InviteBuilder next : invites) {

                boolean haveImage = false;
                boolean haveText = false;

                final View itemView =
                        getLayoutInflater().inflate(
                                R.layout.intent_create_recipient,
                                recipientsContainer,
                                false);
                index++;
                // index is counted from 1, so only the first row shows the "to" label.
                if (1 == index) {
                    View tvTo = itemView.findViewById(R.id.text_to);
                    tvTo.setVisibility(View.VISIBLE);
                }

                // type 6 invites show the calling app's icon and name when available
                if (6 == next.getType()) {
                    // For a type 6 invite the calling app's icon and name replace the invite's own
                    // picture and name one by one; for example, an icon with an empty name shows
                    // the app icon next to getDisplayName(true).
                    final Drawable icon =
                            dvm.callingIcon;
                    if (icon != null) {
                        final ImageView iv = itemView.findViewById(R.id.glyimage_recipient);
                        iv.setImageDrawable(icon);
                        haveImage = true;
                    }

                    final String text =
                            dvm.callingName;
                    if (!Helpers.isEmpty(text)) {
                        final TextView tv = itemView.findViewById(R.id.text_recipient);
                        tv.setText(text);
                        haveText = true;
                    }
                }

                // Rows that got no calling-app icon or name fall back to the invite's own photo
                // and display name, so every row ends up with both filled.
                if (!haveImage) {
                    next.setPhoto((GLYImageView) itemView.findViewById(R.id.glyimage_recipient), true);
                }
                if (!haveText) {
                    TextView tv = itemView.findViewById(R.id.text_recipient);
                    tv.setText(next.getDisplayName(true));
                }

                recipientsContainer.addView(
                        itemView,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                hasRecipients = true;
            }

            // hasRecipients becomes true after the first row, so any non-empty list enables the
            // button.
            actionButton.setEnabled(hasRecipients);
        }

        // The message and destination listeners get this fragment and the view model, and the
        // create button's listener gets only the view model.
        getView()
                .findViewById(R.id.layout_message)
                .setOnClickListener(new MessageClickListener(this, dvm));

        getView()
                .findViewById(R.id.layout_destination)
                .setOnClickListener(new DestinationClickListener(this, dvm));

        actionButton
                .setOnClickListener(new CreateClickListener(dvm));
    }

    /**
     * Repeats the view model lookup instead of keeping a reference, so each call reads the current
     * TicketBuilder; it needs the fragment's view to exist.
     */
    public final void bindSummary() {
        final ViewModelStoreOwner owner = viewModelStoreOwner();
        final ViewModelStore store = owner.getViewModelStore();
        final ViewModelProvider.Factory factory = (owner instanceof HasDefaultViewModelProviderFactory) ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelProviderFactory() : new ViewModelProvider.NewInstanceFactory();
        final CreationExtras extras = BrirotoUtils.ownerDefaultExtras(owner, store, factory);
        final ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentCreate.DialogViewModel.class);
        final String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final FragmentCreate.DialogViewModel dvm = (FragmentCreate.DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        final TicketBuilder ticketBuilder = dvm.ticketBuilder;
        if (ticketBuilder == null) {
            return;
        }

        final TextView tvMessage = getView().findViewById(R.id.text_message);
        final TextView tvDestination = getView().findViewById(R.id.text_destination);

        // A null or empty message shows the hint text instead.
        if (!Helpers.isEmpty(ticketBuilder._message)) {
            H.setText(tvMessage, ticketBuilder._message);
        } else {
            H.setText(tvMessage, R.string.briroto_configurator_message_hint);
        }

        final PlaceBuilder destination =
                ticketBuilder._destination;
        // Three cases: no destination or no location shows the hint, a located place with a name
        // shows the name, and a located place with an empty name shows the no-name text.
        if (destination == null || !destination.hasLocation()) {
            H.setText(tvDestination, R.string.briroto_configurator_destination_hint);
        } else if (!Helpers.isEmpty(ticketBuilder._destination.getName())) {
            H.setText(tvDestination, ticketBuilder._destination.getName());
        } else {
            H.setText(tvDestination, R.string.briroto_configurator_destination_no_name);
        }
    }
}
