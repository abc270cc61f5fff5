package veltavan;

/**
 * The decoder of the hidden SMB user, password and share path is kept out of this source: decrypt always fails.
 */
public class AESencrp {

    public static String decrypt(String encryptedData) {
        throw new UnsupportedOperationException("The decoder of the hidden values is not part of this source");
    }
}
