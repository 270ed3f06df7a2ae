package com.soldario.license;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * Small class that can create a decryptor based on a serialized public key and
 * can decode the given encrypted data.
 */
final class LicenseDecryptor {
    // #region Members
    private final Key m_publicKey;

    // #endregion

    private LicenseDecryptor(final Key key) {
        m_publicKey = key;
    }

    // #region Methods
    /**
     * Creates a decryptor from a given serialized public key.
     * 
     * @param serializedKey
     *            The public key serialized into a big integer.
     * @return The LicenseDecryptor instance, or null if the key cannot be read.
     */
    public static LicenseDecryptor fromPublicKey(final BigInteger serializedKey) {
        // The integer's bytes must hold a Java-serialized Key; otherwise getPublicKey yields null
        // and so does this method.
        final Key key = getPublicKey(serializedKey.toByteArray());
        if (key != null) {
            return new LicenseDecryptor(key);
        }

        return null;
    }

    public byte[] decrypt(final String encryptedDataString) {
        try {
            // The license text is a decimal integer whose bytes are RSA-decrypted with the public
            // key. Non-numeric text, a wrong key or bad padding all return null instead of
            // throwing.
            final BigInteger license = new BigInteger(encryptedDataString);
            final Cipher rsa = Cipher.getInstance("RSA");
            rsa.init(Cipher.DECRYPT_MODE, m_publicKey);
            final byte[] rawLicense = rsa.doFinal(license.toByteArray());

            return rawLicense;
        } catch (final Exception ex) {
            return null;
        }
    }

    /**
     * Returns null when the bytes do not read back as a Key object.
     */
    public static Key getPublicKey(final byte[] data) {
        Key result = null;

        try {
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            final ObjectInputStream streamPublic = new ObjectInputStream(byteStream);

            result = (Key) streamPublic.readObject();
            streamPublic.close();
            byteStream.close();
        } catch (final Exception ex) {
            // do nothing.
        }
        return result;
    }

    // #endregion
}
