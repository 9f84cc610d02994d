/*
 * Immutable holder of a signed payload: the payload text, its signature and the name of the
 * signing algorithm. All three are set once in the constructor and read through getters.
 */
package com.testbook.tbapp.models.auth;

public class TrueCallerProfileModel {
    private final String payload;
    private final String signature;
    private final String signatureAlgorithm;

    public TrueCallerProfileModel(String payload, String signature, String signatureAlgorithm) {
        this.payload = payload;
        this.signature = signature;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getPayload() {
        return payload;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
