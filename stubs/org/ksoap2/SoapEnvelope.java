// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope: the base of SoapSerializationEnvelope, here only its
// SOAP version constants.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the version the stand-in writes. */
    public static final int VER11 = 110;
}
