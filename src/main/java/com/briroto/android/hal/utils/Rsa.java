/*
 * Encrypts text with the public key of a Base64-encoded X.509 certificate. The constructor parses
 * the certificate once and keeps its key. encrypt splits the UTF-8 bytes into block-sized chunks,
 * encrypts each chunk separately, and joins the outputs into one URL-safe Base64 string.
 */
package com.briroto.android.hal.utils;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class Rsa {
    public PublicKey publicKey;

    // Base64-encoded X.509 certificate to PublicKey parser
    public final PublicKey parsePublicKey(String pubKeyStr) throws Exception {
        byte[] cert = Base64.decode(pubKeyStr);
        ByteArrayInputStream inStream = new ByteArrayInputStream(cert);
        CertificateFactory x509 = CertificateFactory.getInstance("X.509");
        Certificate x509Cert = x509.generateCertificate(inStream);
        return x509Cert.getPublicKey();
    }

    public Rsa(String pubKeyStr) throws Exception {
        publicKey = parsePublicKey(pubKeyStr);
    }

    // RSA encrypt function based on the PublicKey
    public String encrypt(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] plain = str.getBytes("UTF-8");
        int plainLen = plain .length;
        int blockSize = cipher.getBlockSize();
        int outputSize = cipher.getOutputSize(blockSize);
        int idx = 0;
        // Rounds up: with a block size of 100, 250 bytes give 249/100 + 1 = 3 blocks; empty input
        // still gives one block, since -1/100 is 0.
        int blocks = (plainLen - 1) / blockSize + 1;
        ByteBuffer bb = ByteBuffer.allocate(outputSize * blocks);
        for (int block = 0; block < blocks; block++) {
            int inOffset = idx;
            // The last block takes only what remains, here 50 bytes after two full blocks of 100.
            int inLen = Math.min(plainLen - idx, blockSize);
            byte[] data = cipher.doFinal(plain, inOffset, inLen);
            bb.put(data);
            idx += blockSize;
        }
        byte[] encrypted = bb.array();
        return Base64.encodeBytes(encrypted, Base64.URL_SAFE);
    }
}
