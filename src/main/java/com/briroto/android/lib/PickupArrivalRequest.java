/*
 * POSTs a customer's arrival details to pickup/arrival_data as a JSON object. The pickup is
 * identified either by a foreign id or by the request invite code, and the stall, car and in-store
 * fields come from the arrival data.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PickupArrivalRequest extends JsonCommand
{
    public PickupArrivalRequest(HandoffSink response, String inviteCode, String foreignId, GPickupArrivalData pickupArrivalData)
    {
        listener = response;
        this.inviteCode = inviteCode;
        this.foreignId = foreignId;
        this.arrivalData = pickupArrivalData;
    }

    @Override
    public boolean url(StringBuilder out)
    {
        out.append("pickup/arrival_data");
        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        GPrimitive result = new Primitive(2);

        // A non-empty foreignId takes precedence and the invite code is left out; the invite code
        // is used only when foreignId is null or empty.
        if (!Helpers.isEmpty(foreignId))
        {
            result.put(Helpers.staticString("foreign_id"), foreignId);
        }
        else
        {
            result.put(Helpers.staticString("request_invite_code"), inviteCode);
        }

        // arrivalData must be non-null, because each remaining field is read from it.
        result.put(Helpers.staticString("stall"), arrivalData.getStallLabel());
        result.put(Helpers.staticString("license_plate"), arrivalData.getLicensePlate());
        result.put(Helpers.staticString("car_make"), arrivalData.getCarMake());
        result.put(Helpers.staticString("car_model"), arrivalData.getCarModel());
        result.put(Helpers.staticString("car_color"), arrivalData.getCarColor());
        result.put(Helpers.staticString("in_store_pickup"), arrivalData.isPickupInStore());

        return JsonSerializer.toString(result);
    }


    public String inviteCode;
    public String foreignId;
    public GPickupArrivalData arrivalData;
}
