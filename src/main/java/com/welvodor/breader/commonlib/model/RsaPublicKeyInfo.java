package com.welvodor.breader.commonlib.model;

/**
 * /api/getPublicKey data: the RSA public key (encrypted with the sign key) and its version.
 */
public class RsaPublicKeyInfo {
    public String publicKey;
    public int pkv;
}
