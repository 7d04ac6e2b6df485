package com.bratenor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

public class RsaMethodsTest {

    /**
     * Text sealed with a private key opens with its public key only; any other public key throws.
     * The pairs are made here for the test alone.
     */
    @Test
    public void opensOnlyWithTheMatchingPublicKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair signer = gen.generateKeyPair();
        KeyPair other = gen.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, signer.getPrivate());
        String sealed = Base64.getEncoder().encodeToString(cipher.doFinal("20301231,7,12345".getBytes("ASCII")));

        assertEquals("20301231,7,12345", new RsaMethods(signer.getPublic(), null, "ASCII").decryptBase64ToString(sealed));
        try {
            new RsaMethods(other.getPublic(), null, "ASCII").decryptBase64ToString(sealed);
            fail("opened with another key");
        } catch (Exception expected) {
        }
    }
}
