package com.velreren.utils;

import com.msa.identifier.IdentifierService;

/**
 * Reads the OAID from the phone's identifier service.
 */
public class MiitUtils {
    public static String getOaid() {
        String oaid = IdentifierService.getOAID();
        return oaid == null ? "" : oaid;
    }
}
