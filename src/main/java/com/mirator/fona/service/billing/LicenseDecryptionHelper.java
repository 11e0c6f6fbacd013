/*
 * Encodes and decodes strings with a repeating three-character XOR key. BillingService passes the
 * decoded result to IabHelper as the license key.
 */
package com.mirator.fona.service.billing;

public class LicenseDecryptionHelper {
            /**
             * XORs each character with key[i % 3]; for example, index 4 uses 'B'. Applying the
             * method twice returns the input.
             */
            private static String encryptDecrypt(String plainText) {
                char[] key = {'A', 'B', 'C'};
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < plainText.length(); i++) {
                    buffer.append((char) (plainText.charAt(i) ^ key[i % key.length]));
                }
                return buffer.toString();
            }

            public static byte[] encryptLicenseKey(String licenseKey) {
                String encryptedLicenseKeyString = encryptDecrypt(licenseKey);
                // The string becomes bytes in the platform default charset.
                return encryptedLicenseKeyString.getBytes();
            }

            public static String decryptLicenseKey() {
        // Runs the embedded bytes through the same XOR, which undoes encryptLicenseKey.
        byte[] encryptedKey = new byte[]{};
                return encryptDecrypt(new String(encryptedKey));
            }
    }
