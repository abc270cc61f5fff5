package veltavan;

/**
 * The decoder of the program's hidden values (SMB user, password and share path) is kept out of
 * this source by the owner's rule: there is no key and no cipher here, so decrypt always fails
 * and a run of VeltaVan.main ends after the zip step.
 */
public class AESencrp {

    public static String decrypt(String encryptedData) {
        throw new UnsupportedOperationException("The decoder of the hidden values is not part of this source");
    }
}
