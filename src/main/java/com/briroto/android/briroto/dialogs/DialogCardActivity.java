/*
 * Shows a card's activity events in a dialog list and keeps the list in step with later changes.
 * onCreateDialog takes the card from fragment data, builds a RecyclerView whose adapter shares
 * _activityList, registers this dialog as a listener on the card's activity, and fills the list.
 * eventsOccurred triggers a fresh refresh on matching events, and onDestroyView unregisters the
 * listener. refreshList compares entries by event id. It removes entries whose events are gone,
 * prepends new ones, and sends position-exact adapter notifications, so the list and adapter must
 * only change together inside it.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DialogCardActivity extends DialogBase implements GEventListener
{
    private           TextView                     _emptyView;
    private           CardActivityAdapter          _adapter;
    private           GCard                        _card;
    /**
     * The adapter holds this same list instance, so every change here must be followed by the
     * matching adapter notification.
     */
    private           List<ActivityItemViewModel>  _activityList      = new LinkedList<>();

    //  Construction
    public static DialogCardActivity newInstance(GCard card)
    {
        DialogCardActivity fragment = new DialogCardActivity();
        Bundle arguments = new Bundle();
        Data data = new Data(card);
        DialogFragmentBase.attachFragmentObject(arguments, data);
        fragment.setArguments(arguments);
        return fragment;
    }

    //  Activity List Management
    private void refreshList(GCardActivity activity)
    {
        // This is a mark-and-sweep: every entry is first marked for deletion, and only entries
        // whose id reappears in the events are unmarked.
        for (ActivityItemViewModel vm : Helpers.emptyIfNull(_activityList))
        {
            vm._delete = true;
        }

        List<ActivityItemViewModel> changes = null;
        for (GCardEvent event : Helpers.emptyIfNull(activity.getEvents()))
        {
            ActivityItemViewModel found = null;
            for (ActivityItemViewModel vm : _activityList)
            {
                // Entries are matched only by id. A kept entry is not rebuilt, so a changed type
                // or data for the same id is not shown.
                if (event.getId().equals(vm._id))
                {
                    found = vm;
                    found._delete = false;
                    break;
                }
            }
            if (null == found)
            {
                // The changes list is created lazily, so a refresh with no new events allocates
                // nothing.
                if (null == changes)
                {
                    changes = new LinkedList<>();
                }
                changes.add(new ActivityItemViewModel(event));
            }
        }

        int currentSize = _activityList.size();
        int idx = 0;
        // Removal does not advance idx and shrinks currentSize instead, so each notifyItemRemoved
        // reports the position as it is at that moment. For example, with [A,B,C] and B marked, A
        // stays at 0, B is removed at 1 leaving size 2, then C now sits at 1 and is kept.
        while (idx < currentSize)
        {
            ActivityItemViewModel vm = _activityList.get(idx);
            if (vm._delete)
            {
                _activityList.remove(idx);
                _adapter.notifyItemRemoved(idx);
                currentSize--;
                continue;
            }
            idx++;
        }

        if (null != changes)
        {
            // New entries go to the top in event order. Two new events give
            // notifyItemRangeInserted(0, 2).
            _activityList.addAll(0, changes);
            _adapter.notifyItemRangeInserted(0, changes.size());
        }

        // This is checked directly because range and removal notifications do not reach the
        // observer's onChanged override.
        showEmptyText(_adapter.getItemCount() == 0);
    }

    private void showEmptyText(boolean visible)
    {
        _emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //  Create
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Load fragment data and create
        _card = getFragmentObject(Data.class)._card;

        View contentView = inflateView(R.layout.dialog_card_activity, true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView cardName = (TextView) contentView.findViewById(R.id.card_name);
        H.setText(cardName, _card.getName());

        _emptyView = (TextView) contentView.findViewById(R.id.empty);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        // The adapter must exist before refreshList runs, because refreshList notifies it.
        _adapter = new CardActivityAdapter(_activityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(_adapter);
        // This observer only handles full notifyDataSetChanged calls; itemized notifications
        // bypass it.
        _adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyText(_adapter.getItemCount() == 0);
            }
        });

        builder.setView(contentView);

        GCardActivity activity = _card.getActivity();
        // Registration comes before the initial fill so that later activity changes reach
        // eventsOccurred. onDestroyView undoes it.
        activity.addListener(this);
        refreshList(activity);

        Dialog ret = builder.create();
        ret.setCanceledOnTouchOutside(true);

        return ret;
    }

    @Override
    public void onDestroyView()
    {
        // If this removal were skipped, the card activity would keep the dialog as a listener and
        // call refreshList against views that are gone.
        _card.getActivity().removeListener(this);
        super.onDestroyView();
    }


    //  Listeners
    @Override
    public void eventsOccurred(GBriroto briroto, int event, int reason, Object target)
    {
        // Card activity event (23) with either of the two lowest reason bits set
        switch (event)
        {
            case 23:
                // Reacts when either of the two lowest reason bits is set: reason 2 gives 2 & 3 =
                // 2 and refreshes, while reason 4 gives 0 and is ignored.
                if (0 != (reason & 3))
                {
                    // Only a target that tryCast yields as a GCardActivity refreshes the list;
                    // otherwise the null check skips it.
                    GCardActivity activity = Helpers.tryCast(target, GCardActivity.class);
                    if (null != activity)
                    {
                        refreshList(activity);
                    }
                }
                break;
        }
    }

    //  Data storage/persistence class
    protected static class Data
    {
        private GCard   _card;
        public Data(GCard card)
        {
            _card = card;
        }
    }

    //  RecyclerView support classes
    private class CardActivityAdapter extends RecyclerView.Adapter<ActivityItemViewHolder>
    {
        /**
         * This is the dialog's _activityList itself, not a copy, so positions here match the
         * indices refreshList notifies.
         */
        private List<ActivityItemViewModel>  _activity;

        public CardActivityAdapter(List<ActivityItemViewModel> activity)
        {
            _activity = activity;
        }

        @Override
        public int getItemCount()
        {
            return _activity.size();
        }

        @Override
        public void onBindViewHolder(final ActivityItemViewHolder holder, int position)
        {
            ActivityItemViewModel itvm = _activity.get(position);
            // The view model is stored as the item view's tag alongside binding its text.
            holder.itemView.setTag(itvm);
            holder.replaceView(itvm);
        }

        @Override
        public ActivityItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity, parent, false);
            return new ActivityItemViewHolder(view);
        }
    }

    private class ActivityItemViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView _time;
        private final TextView _type;
        private final TextView _data;

        public ActivityItemViewHolder(View itemView)
        {
            super(itemView);

            _time = (TextView)itemView.findViewById(R.id.time);
            _type = (TextView)itemView.findViewById(R.id.type);
            _data = (TextView)itemView.findViewById(R.id.data);
        }

        public void replaceView(ActivityItemViewModel vm)
        {
            _time.setText(vm._createdTimeString);
            _type.setText(vm._type);
            _data.setText(vm._dataString);
        }
    }

    /**
     * Display strings are computed once at construction, so binding only sets text. _delete is the
     * mark used by refreshList's sweep.
     */
    private class ActivityItemViewModel
    {
        public final String _id;
        public final String _type;
        public final GPrimitive _data;
        public final long _createdTime;
        public final String _createdTimeString;
        public final String _dataString;
        public boolean _delete;

        public ActivityItemViewModel(GCardEvent event)
        {
            _id = event.getId();
            _type = event.getType();
            _data = event.getData();
            _createdTime = event.getCreatedTime();
            _createdTimeString = getTimeAsString(_createdTime);
            _dataString = JsonSerializer.toString(_data);
        }

        private String getTimeAsString(long timeInMs) {
            Date temp = new Date(timeInMs);
            // Joins the device's locale date format and time format with " - ". Because this needs
            // the dialog's context, view models must be built while the dialog is attached.
            return DateFormat.getDateFormat(getContext()).format(temp) + " - " + DateFormat.getTimeFormat(getContext()).format(temp);
        }
    }

}
