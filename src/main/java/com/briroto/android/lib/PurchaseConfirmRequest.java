/*
 * Confirms a purchase for a premium invite. It POSTs a JSON body to
 * premium/invites/<purchaseInviteId>/purchase/confirm and reports the outcome to the handoff sink
 * given at construction. The constructor stores every request field, and post builds the body from
 * them. On "ok", process gives the sink the response primitive and the parsed side data; otherwise
 * it gives the sink the error text.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PurchaseConfirmRequest extends JsonCommand
{
    public PurchaseConfirmRequest(HandoffSink sink, String name, String storeType,
            String subscriptionId, String productId, String purchaseInviteId, String usageCategory, String usageCustomValue)
    {
        // Set members
        listener = sink;
        this.name = name;
        this.storeType = storeType;
        this.subscriptionId = subscriptionId;
        this.productId = productId;
        this.purchaseInviteId = purchaseInviteId;
        this.usageCategory = usageCategory;
        this.usageCustomResponse = usageCustomValue;
    }

    // JsonCommand
    @Override
    public int getInitialRetryInterval()
    {
        return 8000;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("premium/invites/");
        // StringBuilder.append writes a null purchaseInviteId as the text "null", so the id must
        // be set for the path to be meaningful.
        url.append(purchaseInviteId);
        url.append("/purchase/confirm");
        return false;
    }

    @Override
    public String post()
    {
        // Name, store type, subscription id and product id are put every time. The two usage
        // fields are put only when they are non-null, so otherwise they are left out of the body.
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("name"), name);
        root.put(Helpers.staticString("store_type"), storeType);
        root.put(Helpers.staticString("subscription_id"), subscriptionId);
        root.put(Helpers.staticString("product_id"), productId);
        if (usageCategory != null)
        {
            root.put(Helpers.staticString("usage_category"), usageCategory);
        }
            if (usageCustomResponse != null)
            {
                root.put(Helpers.staticString("usage_custom_response"), usageCustomResponse);
            }
        return JsonSerializer.toString(root);
    }

    @Override
    public boolean process()
    {
        // On "ok", getResponsePrimitive is read before parseResponse, and both results go to the
        // sink. With no sink, the method still returns true and parses nothing.
        if (response.result.equals("ok"))
        {
            if (null != listener)
            {
                GPrimitive jsonPrimitive = responseParser.getResponsePrimitive();
                GPrimitive sideData = responseParser.parseResponse();
                listener.dispatch(Helpers.wrapThis(this), jsonPrimitive, sideData);
            }
            return true;
        }

        // On failure, parseResponse is still run before the error text is sent. With no sink,
        // nothing is parsed and false is returned.
        if (null != listener)
        {
            responseParser.parseResponse();
            listener.send(Helpers.safeStr(response.error));
        }

        return false;
    }
    // End JsonCommand
    
    public String name;
    public String storeType;
    public String productId;
    public String subscriptionId;
    public String purchaseInviteId;
    public String usageCategory;
    public String usageCustomResponse;
}
