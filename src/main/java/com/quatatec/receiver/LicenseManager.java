/*
 * Checks a license string against a key and, when they match, stores the key in a properties file
 * under the user's home directory. verifyLicense builds an uppercase hex MD5 digest from the key
 * with toHex and compares it with the license rotated by one character.
 */
package com.quatatec.receiver;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Properties;

class LicenseManager {
    private static   String fileSeparator = System.getProperty("file.separator");
    private static File licenseFile = new File(System.getProperty("user.home") + fileSeparator +".rcsdk"+fileSeparator +".license");
    private static Properties properties = new Properties();
    private static String companyKey = "companyName";
    
    /**
     * Example: key "AB" has a character sum of 65 + 66 = 131, so the digest is taken over "131AB"
     * encoded as CP1252. The license is rotated left by one, so "XABC" is compared as "ABCX", and
     * only an exact byte match with the hex digest passes.
     */
    static boolean verifyLicense(String key, String license){        
        boolean valid = true;
        if(key == null || license == null){
            return false;
        }
        int sum = 0;
        char[] chars = key.toCharArray();               
        for(int i = 0; i < chars.length; i++){
            sum+= chars[i];
        }
        String seedKey = sum + key;
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = toHex(md.digest(seedKey.getBytes("CP1252")));
        } catch (Exception ex) {
            ResponseCardLibrary.logError("Unable to create digest for key:" +ex.getMessage());
            return !valid;
        }
        byte[] digestBytes = digest.getBytes();
        
        // we shift the license by one character 
        int size = license.length();
        char firstChar = license.charAt(0);
        String shifted = license.substring(1, size) +firstChar;
        valid  = MessageDigest.isEqual(digestBytes, shifted.getBytes());  
        if(valid){
            try {
                properties.put(companyKey, key);
                // Missing parent directories and the file are created before storing; a failure
                // here is logged but leaves the returned result unchanged.
                if(!licenseFile.exists()){
                    licenseFile.getParentFile().mkdirs();
                    licenseFile.createNewFile();
                }
                properties.store(new FileOutputStream(licenseFile), "Response Card SDK License info");
            } catch (Exception ex) {
                ResponseCardLibrary.logError("Could not write out license confirmation", ex);
            }            
        }
        return valid;
    }
     
    private static String toHex(byte[] md5Key) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < md5Key.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1, 3) keeps exactly two: byte
            // 0x0A gives "10A" and then "0A", and byte -1 masked to 255 gives "1FF" and then "FF".
            hex.append(Integer.toHexString(0x0100 + (md5Key[i] & 0x00FF)).toUpperCase().substring(1, 3));
        }
        return hex.toString();
    } 
}
