package com.obnedor.utcicrm;

import com.obnedor.utcicrm.helper.Utilities;

import org.ksoap2.serialization.SoapObject;

/** The closed calls at the same site (GetPreviousCalls); CallType is "PM" or "Jobs" as started. */
public class PreviousJobHistory extends JobDetails {

    @Override
    SoapObject request(String guid, String ticketNo) {
        return new SoapObject(Utilities.NAMESPACE, "GetPreviousCalls").addProperty("guid", guid)
                .addProperty("TicketNo", ticketNo)
                .addProperty("CallType", getIntent().getStringExtra("PreviousJobHistory"));
    }
}
