// Stand-in for org.myapache.commons.codec.binary.Base64, a repackaged Apache commons-codec that some SDK jar
// ships and no registry serves: it hands on to org.apache.commons.codec.binary.Base64.
package org.myapache.commons.codec.binary;

public class Base64 {
    public static String encodeBase64String(byte[] binaryData) {
        return org.apache.commons.codec.binary.Base64.encodeBase64String(binaryData);
    }
}
