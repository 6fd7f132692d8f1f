package com.obnedor.utcicrm.helper;

/**
 * The connection of the attachment uploads. Their ImageBuffer property is a byte[], which the
 * envelope sends as base64 text; otherwise the call is the one of Connection.
 */
public class WebServiceConnection extends Connection {
}
