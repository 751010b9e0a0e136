/*
 * Routes clicks on the user-details screen to one of nine FragmentUserDetails handlers chosen by
 * the fixed kind, passing both the stored view model and the clicked view. The handlers cover
 * copying the location, routing to the user or destination, stopping a watch, extending,
 * modifying, expiring, sharing now and deleting. Each instance keeps the model it was built with.
 */
package com.briroto.android.briroto;

import android.view.View;

public final class DetailsClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentUserDetails details;
    public final FragmentUserDetails.FragmentViewModel model;

    public DetailsClickListener(FragmentUserDetails fragmentUserDetails, FragmentUserDetails.FragmentViewModel fragmentViewModel, int i) {
        this.kind = i;
        this.details = fragmentUserDetails;
        this.model = fragmentViewModel;
    }

    @Override
    public final void onClick(View view) {
        // Kind 8 and every other unlisted value, negative included, reach onDeleteClick, so an
        // out-of-range kind runs the delete handler.
        switch (this.kind) {
            case 0:
                this.details.onCopyLocationClick(this.model, view);
                return;
            case 1:
                this.details.onRouteToUserClick(this.model, view);
                return;
            case 2:
                this.details.onRouteToDestinationClick(this.model, view);
                return;
            case 3:
                this.details.onStopWatchingClick(this.model, view);
                return;
            case 4:
                this.details.onExtendClick(this.model, view);
                return;
            case 5:
                this.details.onModifyClick(this.model, view);
                return;
            case 6:
                this.details.onExpireClick(this.model, view);
                return;
            case 7:
                this.details.onShareNowClick(this.model, view);
                return;
            default:
                this.details.onDeleteClick(this.model, view);
                return;
        }
    }
}
