/* Replacement for the SOAP client library's serialization envelope: only the members the app
 * calls. getResponse() is the first child of the reply's body element (the <XxxResult>). */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0)
            return null;
        return body.getProperty(0);
    }
}
