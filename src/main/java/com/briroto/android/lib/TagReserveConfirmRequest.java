/*
 * POST command that confirms a tag reservation, sending the name plus store, subscription and
 * product identifiers as JSON to tags/reserve/confirm. post builds the body. process checks the
 * parsed result and tells the HandoffSink: dispatch with response and headers on ok, send with the
 * error text otherwise.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class TagReserveConfirmRequest extends JsonCommand {

    public TagReserveConfirmRequest(
            final HandoffSink listener,
            final String name,
            final String storeType,
            final String subscriptionId,
            final String subscriptionGroupId,
            final String productId,
            final String usageCategory,
            final String usageCustomResponse) {
        this.listener = listener;
        this.name = name;
        this.storeType = storeType;
        this.subscriptionId = subscriptionId;
        this.subscriptionGroupId = subscriptionGroupId;
        this.productId = productId;
        this.usageCategory = usageCategory;
        this.usageCustomResponse = usageCustomResponse;
    }

    @Override
    public int getInitialRetryInterval() {
        // Overrides the base class's first retry interval with 8000.
        return 8 * 1000;
    }

    @Override
    public int methodType() {
        return METHOD_POST;
    }

    @Override
    public boolean url(final StringBuilder uri) {
        uri.append("tags/reserve/confirm");
        // Returns false after appending the path, unlike the card delete request, which returns
        // true. What the flag changes is decided by JsonCommand.
        return false;
    }

    @Override
    public String post() {
        final GPrimitive request = new Primitive(2);
        // name, store_type, subscription_id and product_id are always put, even when null. How
        // null serialises is up to Primitive.
        request.put(Helpers.staticString("name"), name);
        request.put(Helpers.staticString("store_type"), storeType);
        request.put(Helpers.staticString("subscription_id"), subscriptionId);
        request.put(Helpers.staticString("product_id"), productId);
        // The group id goes inside a nested store_data object, so g1 becomes store_data with
        // subscription_group_id g1. Both usage fields are added only when set.
        if (subscriptionGroupId != null) {
            final GPrimitive parameters = new Primitive(2);
            parameters.put(Helpers.staticString("subscription_group_id"), subscriptionGroupId);
            request.put(Helpers.staticString("store_data"), parameters);
        }
        if (usageCategory != null) {
            request.put(Helpers.staticString("usage_category"), usageCategory);
        }
        if (usageCustomResponse != null) {
            request.put(Helpers.staticString("usage_custom_response"), usageCustomResponse);
        }
        return JsonSerializer.toString(request);
    }

    @Override
    public boolean process() {
        // Any result other than ok counts as failure. The listener is optional, and when it is
        // null the return value alone reports the outcome.
        final boolean success = responseParser.result.equals("ok");
        if (success) {
            if (null != listener) {
                final GPrimitive response = responseParser.getResponsePrimitive();
                final GPrimitive headers = responseParser.parseResponse();
                listener.dispatch(Helpers.wrapThis(this), response, headers);
            }
            return true;
        }

        // We've failed
        if (null != listener) {
            final GPrimitive headers = responseParser.parseResponse();
            listener.send(Helpers.safeStr(responseParser.error));
        }
        return false;
    }

    public String name;
    public String storeType;
    public String subscriptionId;
    public String subscriptionGroupId;
    public String productId;
    public String usageCategory;
    public String usageCustomResponse;
}
