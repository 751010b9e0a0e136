/*
 * Shows a list of linkable Facebook, Twitter and Evernote accounts with each row's login state,
 * and lets a tap start login or logout for that account. The fragment and AccountRecyclerAdapter
 * share one list instance, so refreshAccountsList rebuilds it in place and then notifies the
 * adapter instead of replacing the list. Each AccountViewModel reads its manager's current user
 * once, when it is built. For that reason the whole list is rebuilt whenever one of the three
 * managers reports a matching event. The listeners are added in onViewCreated after the first fill
 * and removed in onDestroyView.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.briroto.social.GEvernoteUser;
import com.briroto.android.briroto.social.GFacebookUser;
import com.briroto.android.briroto.social.GTwitterUser;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

public class FragmentLinkedAccounts extends GRecyclerViewFragment implements GEventListener
{
    /**
     * Appends one label row after the account rows when the user is not verified. The row has a
     * null account type, which makes getViewType report VIEW_TYPE_LABEL. Its zero image and name
     * resources are never read, because LabelViewHolder binds without looking at the model.
     */
    private void checkSignInStatus() {
        // Show the "not signed in" label for unverified users
        if (!G.get().isUserVerified()) {
            _accountList.add(new AccountViewModel(0, 0, null));
        }
    }

    /**
     * Backing list for the adapter, which receives this same instance. It is cleared and refilled
     * in place; reassigning it would leave the adapter holding the old list.
     */
    private List<AccountViewModel> _accountList = new LinkedList<>();


    /**
     * Row for a linkable account. The holder keeps no model field: onBindViewHolder stores the
     * model as the item view's tag and onClick reads it back, so a recycled row acts on the model
     * last bound to it.
     */
    private class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView _image;
        private TextView _name;
        private TextView _status;
        private ImageView _actionImage;

        public AccountViewHolder(View itemView)
        {
            super(itemView);
            _image = (ImageView)itemView.findViewById(R.id.image);
            _name = (TextView)itemView.findViewById(R.id.name);
            _status = (TextView)itemView.findViewById(R.id.status);
            _actionImage = (ImageView)itemView.findViewById(R.id.action_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            AccountViewModel vm = (AccountViewModel)(itemView.getTag());
            vm.onClick();
        }

        /**
         * Icon and name come from fixed resources. Status text and the add/clear icon are worked
         * out from the user captured when the model was built, so they only change after the list
         * is rebuilt.
         */
        public void replaceView(AccountViewModel vm)
        {
            _image.setImageResource(vm._imageRes);
            _name.setText(vm._nameRes);
            _status.setText(vm.getStatus());
            _actionImage.setImageResource(vm.getActionImage());
        }
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder {
        private final TextView _text;

        public LabelViewHolder(View itemView) {
            super(itemView);
            _text = (TextView) itemView.findViewById(R.id.text);
        }

        public void replaceView() {
            _text.setText(R.string.linked_accounts_not_signed_in);
        }
    }

    /**
     * Per-row state. The constructor sets at most one of the three flags, for the first matching
     * account type. With a null type, as on the label row, no flag is set, so isLoggedIn returns
     * false and getStatus falls back to the not-logged-in string.
     */
    private class AccountViewModel
    {
        private final int _imageRes;
        private final int _nameRes;
        private final String _accountType;
        private boolean _isTwitter = false;
        private boolean _isEvernote = false;
        private boolean _isFacebook = false;
        private GTwitterUser _twitterUser;
        private GEvernoteUser _evernoteUser;
        private GFacebookUser _facebookUser;

        private static final int VIEW_TYPE_LINKED_ACCOUNT = 0;
        private static final int VIEW_TYPE_LABEL = 1;

        /**
         * Helpers.isEmpty on the account type picks the label row; the label row built in
         * checkSignInStatus passes null here. Any other row is drawn as an account row.
         */
        private int getViewType() {
            if (Helpers.isEmpty(_accountType)) {
                return VIEW_TYPE_LABEL;
            } else {
                return VIEW_TYPE_LINKED_ACCOUNT;
            }
        }

        /**
         * The manager's current user is captured only here. A login or logout that happens later
         * is seen only after refreshAccountsList builds new models.
         */
        public AccountViewModel(int imageRes, int nameRes, String accountType)
        {
            _imageRes = imageRes;
            _nameRes = nameRes;
            _accountType = accountType;

            if (accountType == BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER())
            {
                _isTwitter = true;
                _twitterUser = G.get().getTwitterManager().getSelf();
            } else if ( accountType == BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE() )
            {
                _isEvernote = true;
                _evernoteUser = G.get().getEvernoteManager().getSelf();
            } else if ( accountType == BrirotoConstants.LINKED_ACCOUNT_TYPE_FACEBOOK() )
            {
                _isFacebook = true;
                _facebookUser = G.get().getFacebookManager().getSelf();
            }
        }

        /**
         * Twitter counts as logged in when a user object exists, while Evernote and Facebook also
         * need a non-null id. For example, a Facebook user whose getId() returns null gets the add
         * icon and the not-logged-in status.
         */
        private boolean isLoggedIn()
        {
            if (_isTwitter)
            {
                return _twitterUser != null;
            }

            else if (_isEvernote)
            {
                return _evernoteUser != null && _evernoteUser.getId() != null;
            }

            else if (_isFacebook)
            {
                return _facebookUser != null && _facebookUser.getId() != null;
            }

            return false;
        }

        /**
         * Dispatches on the account type with Helpers.safeEquals, and each login gets the host
         * activity. A type that matches none of the three does nothing.
         */
        private void startLogin(String accountType)
        {
            if (Helpers.safeEquals(accountType, BrirotoConstants.LINKED_ACCOUNT_TYPE_FACEBOOK())) {
                G.get().getFacebookManager().beginLogin(getActivity());
            }

            else if (Helpers.safeEquals(accountType, BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER())) {
                G.get().getTwitterManager().beginLogin(getActivity());
            } else if (Helpers.safeEquals(accountType, BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE())) {
                G.get().getEvernoteManager().beginLogin(getActivity());
            }
        }

        /**
         * Facebook goes through beginLogout, while Twitter and Evernote call logout directly; an
         * unmatched type does nothing.
         */
        private void startLogout(String accountType) {
            if (Helpers.safeEquals(accountType, BrirotoConstants.LINKED_ACCOUNT_TYPE_FACEBOOK())) {
                G.get().getFacebookManager().beginLogout();
            } else if (Helpers.safeEquals(accountType, BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER())) {
                G.get().getTwitterManager().logout();
            } else if (Helpers.safeEquals(accountType, BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE())) {
                G.get().getEvernoteManager().logout();
            }
        }

        /**
         * The clear icon shows when logged in, where a tap logs out; the add icon shows otherwise,
         * where a tap logs in. This matches the branch onClick takes.
         */
        public int getActionImage()
        {
            return isLoggedIn()
                    ? R.drawable.ic_clear_grey600_24dp
                    : R.drawable.ic_add_grey600_24dp;
        }

        /**
         * Returns the user name under the same conditions isLoggedIn checks, and the not-logged-in
         * string in every other case.
         */
        public String getStatus()
        {
            if (_isTwitter)
            {
                if ( _twitterUser != null )
                {
                    return _twitterUser.getName();
                }
            }
            else if ( _isEvernote )
            {
                if ( _evernoteUser != null && _evernoteUser.getId() != null )
                {
                    return _evernoteUser.getName();
                }
            }
            else if ( _isFacebook )
            {
                if ( _facebookUser != null && _facebookUser.getId() != null) {
                    return _facebookUser.getName();
                }
            }

            return G.getStr(R.string.not_logged_in);

        }

        /**
         * Consent gates both login and logout. Without consent the dialog is shown and the method
         * returns. Granting consent runs onClick again on the same model, which then passes the
         * check and toggles the login; denying it changes nothing.
         */
        public void onClick()
        {
            // If we don't have consent then ask for it when we link an account
            if (!G.get().getBriroto().getConsentManager().hasConsent()) {
                G.get().showConsentDialog(new FragmentConsent.ConsentListener() {
                    @Override
                    public void onConsentDenied() {

                    }

                    @Override
                    public void onConsentGranted() {
                        AccountViewModel.this.onClick();
                    }
                });

                return;
            }

            if (!isLoggedIn())
            {
                startLogin(_accountType);
            } else
            {
                startLogout(_accountType);
            }
        }
    }

    /**
     * Adapter over the fragment's shared list. The constructor keeps the reference it is given, so
     * after notifyDataSetChanged the count and bindings follow the list's current contents.
     */
    private class AccountRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AccountViewModel> _accounts;

        public AccountRecyclerAdapter(List<AccountViewModel> accounts) {
            _accounts = accounts;
        }

        @Override
        public int getItemCount() {
            return _accounts.size();
        }

        @Override
        public int getItemViewType(int position) {
            return _accounts.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AccountViewModel vm = _accounts.get(position);
            // The tag is set for both holder kinds, but only AccountViewHolder reads it back, in
            // its click handler.
            holder.itemView.setTag(vm);
            if (holder instanceof AccountViewHolder) {
                ((AccountViewHolder)holder).replaceView(vm);
            } else if (holder instanceof LabelViewHolder) {
                ((LabelViewHolder)holder).replaceView();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType, that is from the model's getViewType, so it is
            // one of the two AccountViewModel constants.
            if (viewType == AccountViewModel.VIEW_TYPE_LINKED_ACCOUNT) {
                return new AccountViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_linked_account, parent, false));
            } else if (viewType == AccountViewModel.VIEW_TYPE_LABEL) {
                return new LabelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_not_signed_in_label, parent, false));
            } else {
                return null;
            }
        }
    }

    @Override
    protected String getTitle() {
        return G.getStr(R.string.linked_accounts);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // The adapter is attached before refreshAccountsList, which notifies it through
        // getRecyclerViewAdapter(). The listeners are registered only after this first fill.
        super.onViewCreated(view, savedInstanceState);

        setRecyclerViewLayoutManager(new LinearLayoutManager(getContext()));
        setRecyclerViewAdapter(new AccountRecyclerAdapter(_accountList));

        refreshAccountsList();
        G.get().getFacebookManager().addListener(this);
        G.get().getTwitterManager().addListener(this);
        G.get().getEvernoteManager().addListener(this);
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters from the same three managers added in onViewCreated, so events no longer
        // rebuild the list once the view is gone.
        super.onDestroyView();
        G.get().getFacebookManager().removeListener(this);
        G.get().getTwitterManager().removeListener(this);
        G.get().getEvernoteManager().removeListener(this);

    }

    /**
     * Rebuilds the rows in a fixed order: Facebook, Twitter, Evernote, then the optional label, so
     * the list holds three or four items. The new models re-read each manager's current user,
     * which is how a finished login or logout reaches the screen.
     */
    private void refreshAccountsList()
    {
        _accountList.clear();
        _accountList.add(new AccountViewModel(R.drawable.social_facebook, R.string.facebook, BrirotoConstants.LINKED_ACCOUNT_TYPE_FACEBOOK()));
        _accountList.add(new AccountViewModel(R.drawable.social_twitter, R.string.twitter, BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER()));
        _accountList.add(new AccountViewModel(R.drawable.social_evernote, R.string.evernote, BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE()));
        checkSignInStatus();
        getRecyclerViewAdapter().notifyDataSetChanged();
    }

    public static FragmentLinkedAccounts newInstance()
    {
        FragmentLinkedAccounts frag = new FragmentLinkedAccounts();
        return frag;
    }

    /**
     * Each of the three listed event types triggers a rebuild when any of the low four bits of
     * code is set. For example, code 0x12 gives 0x12 & 0xf = 2 and refreshes, while code 0x30
     * gives 0 and is ignored. Any other type is ignored.
     */
    @Override
    public void eventsOccurred( GBriroto briroto, int type, int code, Object object )
    {
        if ( 2147419536 == type )
        {
            if ( (code & 0xf ) != 0 )
            {
                refreshAccountsList();
            }
        }
        else if ( 2147419537 == type )
        {
            if ( (code & 0xf ) != 0 )
            {
                refreshAccountsList();
            }
        }
        else if ( 2147419538 == type )
        {
            if ( (code & 0xf ) != 0 )
            {
                refreshAccountsList();
            }
        }

    }
}
