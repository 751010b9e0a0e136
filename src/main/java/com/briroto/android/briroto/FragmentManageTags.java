/*
 * Lists the signed-in user's owned tags in a recycler list, or a single sign-in row when the user
 * is not verified. refreshTags rebuilds the `_tags` list in place and then calls
 * `notifyDataSetChanged`. The adapter holds that same list, so this is how rows change, and an
 * adapter observer then shows the empty text when the count is zero. Each TagItemViewModel picks
 * its row type by whether it carries a group. The group-manager listener is added on resume and
 * removed on pause, and the list is rebuilt on every resume. refreshTags relies on the button and
 * adapter that onViewCreated sets up.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.lib.GGroupManagerPrivate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class FragmentManageTags extends GRecyclerViewFragment implements GEventListener {

    /**
     * The adapter is given this exact list instance, so it must be mutated in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<TagItemViewModel> _tags = new LinkedList<>();
    /**
     * Assigned in onViewCreated; shown only when at least one owned tag is listed, and always
     * hidden for an unverified user.
     */
    private View                   btnConfigureWeb;

    public static FragmentManageTags newInstance() {
        return new FragmentManageTags();
    }

    /**
     * Clears the list and then fills it with one placeholder or with every owned tag, before
     * notifying the adapter, so stale rows never survive a refresh.
     */
    private void refreshTags() {
        _tags.clear();
        if (!G.get().isUserVerified()) {
            // A model with a null group reports VIEW_TYPE_SIGN_IN, so an unverified user sees one
            // sign-in row instead of the empty text.
            _tags.add(new TagItemViewModel(null));
            getRecyclerViewAdapter().notifyDataSetChanged();
            btnConfigureWeb.setVisibility(View.GONE);
        } else {
            // The cast assumes the group manager is a GGroupManagerPrivate, which exposes
            // getOwnedTags; any other implementation would throw ClassCastException here.
            for (GGroup tag : ((GGroupManagerPrivate) G.get().getBriroto().getGroupManager()).getOwnedTags()) {
                _tags.add(new TagItemViewModel(tag));
            }

            getRecyclerViewAdapter().notifyDataSetChanged();

            // With zero owned tags the button is hidden, and the observer registered in
            // onViewCreated shows the "no tags" text instead.
            btnConfigureWeb.setVisibility(_tags.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.manage_tags);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_tags, container, false);
    }

    @Override
    public void onPauseEx() {
        super.onPauseEx();

        // Paired with the addListener call in onResumeEx, so the fragment is registered only while
        // resumed.
        G.get().getBriroto().getGroupManager().removeListener(this);
    }

    @Override
    public void onResumeEx() {
        super.onResumeEx();

        G.get().getBriroto().getGroupManager().addListener(this);

        // Rebuilt on each resume so the list matches the current verification state and owned tags
        // whenever the screen returns.
        refreshTags();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens a fixed info page with ACTION_VIEW, started from whichever activity the window
        // manager reports as current.
        view.findViewById(R.id.btn_premium_tag_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.vendor.example/premiumtags/"));
                G.get().getWindowManager().getCurrentActivity().startActivity(browse);
            }
        });

        btnConfigureWeb = view.findViewById(R.id.btn_configure_web);
        btnConfigureWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the preference is unset, the default makes it equal the production host, so
                // the production site is chosen; any other stored host selects the sandbox site.
                String baseUrl =
                        G.get().getStringPref("GlympseApiV2Server", "api.vendor.example");
                if (baseUrl.equals("api.vendor.example")) {
                    baseUrl = "https://tm.vendor.example";
                } else {
                    baseUrl = "https://sandbox-tm.vendor.example";
                }

                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
                G.get().getWindowManager().getCurrentActivity().startActivity(browse);
            }
        });

        // Shown by the observer below whenever the adapter reports zero items.
        setEmptyText(G.getStr(R.string.no_tags_created));
        setRecyclerViewLayoutManager(new LinearLayoutManager(getContext()));
        // Passes `_tags` by reference; refreshTags fills that same list later.
        setRecyclerViewAdapter(new TagsRecyclerAdapter(_tags));

        // Only onChanged is overridden, which is the callback fired by the notifyDataSetChanged
        // calls in refreshTags.
        getRecyclerViewAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);
            }
        });
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventId, int extra, Object object) {
    }

    /**
     * Row model: a null group stands for the sign-in row; otherwise the name and the expiration
     * text are captured once, at construction.
     */
    public class TagItemViewModel {
        private static final int VIEW_TYPE_TAG     = 0;
        private static final int VIEW_TYPE_SIGN_IN = 1;

        private GGroup _tag;
        private String _name;
        private String _expirationString;

        public TagItemViewModel(GGroup tag) {
            _tag = tag;
            if (_tag != null) {
                _name = tag.getName();
                _expirationString = formatExpiration(_tag.getExpirationTime());
            }
        }

        /**
         * Turns an expiration time into a relative label by comparing local day numbers. Both
         * times are shifted by the default zone offset and divided by milliseconds per day. With
         * currentDay 100: day 100 is "today" and 99 is "yesterday". Days 94–98 and 102–106 get the
         * weekday name. Day 101 and anything further away get the locale's short date format. Zero
         * means no expiration and returns null.
         */
        private String formatExpiration(long unixTime) {
            if (unixTime == 0) {
                return null;
            }

            final long MILLIS_IN_DAY = 86400000;

            // Treated as milliseconds, the same unit as the expiration time that is also passed to
            // Date below.
            long currentTime = G.get().getBriroto().getTime();
            long localTime = unixTime + TimeZone.getDefault().getOffset(unixTime);
            currentTime += TimeZone.getDefault().getOffset(currentTime);
            // Integer division of offset-adjusted times makes a day boundary fall at local
            // midnight rather than at UTC midnight.
            int unixDay = (int) (localTime / MILLIS_IN_DAY);
            int currentDay = (int) (currentTime / MILLIS_IN_DAY);

            Date date = new Date(unixTime);

            String res;
            if (unixDay == currentDay) {
                res = getString(R.string.common_today);

            } else if (unixDay == currentDay - 1) {
                res = getString(R.string.common_yesterday);

            } else if ((unixDay > currentDay - 7) && (unixDay < currentDay - 1)) {
                // "EEEE" gives the full weekday name in the default locale.
                res = new SimpleDateFormat("EEEE").format(date);

            } else if ((unixDay < currentDay + 7) && (unixDay > currentDay + 1)) {
                res = new SimpleDateFormat("EEEE").format(date);

            } else {
                res = DateFormat.getDateFormat(getContext()).format(date);
            }
            return res;
        }

        /**
         * Drives getItemViewType, which selects the holder class in onCreateViewHolder.
         */
        private int getViewType() {
            return _tag == null ? VIEW_TYPE_SIGN_IN : VIEW_TYPE_TAG;
        }
    }

    /**
     * The sign-in row has no per-item data; its button pushes the account decision screen.
     */
    private class SignInViewHolder extends RecyclerView.ViewHolder {
        public SignInViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.btn_sign_in).setOnClickListener(view -> pushFragment(FragmentAccountDecision.newInstance()));
        }

        public void replaceView() {
        }
    }

    /**
     * Both the whole row and the edit icon route to onClick, but only a click whose view id is the
     * edit icon opens configuration.
     */
    private class TagItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView           _name;
        private final TextView           _expiration;
        private final AppCompatImageView _icon;
        private final AppCompatImageView _edit;

        public TagItemViewHolder(View itemView) {
            super(itemView);
            _name = (TextView) itemView.findViewById(R.id.name);
            _expiration = (TextView) itemView.findViewById(R.id.expiration);
            _icon = (AppCompatImageView) itemView.findViewById(R.id.icon);
            _edit = (AppCompatImageView) itemView.findViewById(R.id.edit);

            itemView.setOnClickListener(this);
            _edit.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the model stored on the row view by onBindViewHolder, so clicks always act on
            // the currently bound item.
            TagItemViewModel item = (TagItemViewModel) itemView.getTag();
            if (view.getId() == R.id.edit) {
                pushFragment(FragmentConfigurePremiumTag.newInstance(item._tag));
            }
        }

        public void replaceView(TagItemViewModel item) {
            _name.setText(item._name);
            // When expiration text is null, this sets the label anyway and then hides it on the
            // next line.
            _expiration.setText(G.getStr(R.string.expires_1s, item._expirationString));
            // INVISIBLE rather than GONE keeps the row's layout space the same whether or not a
            // tag expires.
            _expiration.setVisibility(item._expirationString == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Adapter over the fragment's shared list; each position's model chooses the holder type.
     */
    private class TagsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TagItemViewModel> _tags;

        public TagsRecyclerAdapter(List<TagItemViewModel> tags) {
            _tags = tags;
        }

        @Override
        public int getItemCount() {
            return _tags.size();
        }

        @Override
        public int getItemViewType(int position) {
            return _tags.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TagItemViewModel item = _tags.get(position);
            // Stores the model on the row view so TagItemViewHolder.onClick can find which tag was
            // tapped.
            holder.itemView.setTag(item);

            if (holder instanceof TagItemViewHolder) {
                TagItemViewHolder viewHolder = (TagItemViewHolder) holder;
                viewHolder.replaceView(item);
            } else if (holder instanceof SignInViewHolder) {
                SignInViewHolder viewHolder = (SignInViewHolder) holder;
                viewHolder.replaceView();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getViewType produces only these two values, so one of these branches handles every
            // row this fragment builds.
            if (viewType == TagItemViewModel.VIEW_TYPE_TAG) {
                return new TagItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_owned_tag, parent, false));
            } else if (viewType == TagItemViewModel.VIEW_TYPE_SIGN_IN) {
                return new SignInViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sign_in, parent, false));
            }

            return null;
        }
    }
}
