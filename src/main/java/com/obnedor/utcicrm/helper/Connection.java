package com.obnedor.utcicrm.helper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * Sends one SOAP request to the server and returns the JSON text of its reply.
 */
public class Connection {

    /** Connect and read timeout of one call, in milliseconds. */
    static final int TIMEOUT = 60000;

    /**
     * Returns the reply's JSON text, "Timeout" when the server does not answer in time, or null
     * when it cannot be reached or the reply is not a SOAP reply.
     */
    public String checkprogress(SoapObject request, String soapAction, String url)
            throws TimeoutException {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        try {
            new HttpTransportSE(url, TIMEOUT).call(soapAction, envelope);
            return envelope.getResponse().toString();
        } catch (SocketTimeoutException e) {
            return "Timeout";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
