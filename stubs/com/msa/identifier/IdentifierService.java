// Stand-in for the phone's identifier service, which gives the OAID: it answers the OAID set for
// this machine in the system property "device.oaid", or "" when none is set.
package com.msa.identifier;

public class IdentifierService {
    public static String getOAID() {
        return System.getProperty("device.oaid", "");
    }
}
