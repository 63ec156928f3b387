package com.esri.sds.util;

/**
 * Provides Base64 encoding and decoding.
 * <p/>
 * This class defines methods for encoding and decoding byte arrays
 * to and from base64 notation.
 */
public class AgsBase64 {
    private final static int decodeTableSize = 255;
    private final static int encodeTableSize = 64;
    private final static int bitsPerBlock = 24;
    private final static int bitsPerByte = 8;
    private final static int bitsPerHalfBlock = 16;
    private final static int charsPerGroup = 4;
    private final static int signBitMask = -128;
    private final static byte padByte = '=';
    private static byte[] decodeTable = new byte[decodeTableSize];
    private static byte[] encodeTable = new byte[encodeTableSize];

    static {
        for(int i = 0; i < decodeTableSize; i++) {
            decodeTable[i] = -1;
        }
        for(int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for(int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for(int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for(int i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) ('A' + i);
        }
        for(int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (byte) ('a' + j);
        }
        for(int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (byte) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Returns true if the string is in base64 format.
     * <p>
     * The string should meet the basic requirements for a base64 message.
     *
     * @param base64String  The string to test.
     * @return True if the string is in base64 format, false if not.
     */
    public static boolean isBase64 (String base64String) {
        return isArrayByteBase64(base64String.getBytes());
    }

    /**
     * Returns true if the byte value is in base64 format.
     * <p>
     * The character should meet the basic requirements for a base64 message.
     *
     * @param octet - A potential base64 byte value (special digits valid).
     * @return True if the character value is valid, false if not.
     */
    public static boolean isBase64(byte octet) {
        return ((octet == padByte) || (octet >= 0 && decodeTable[octet] != -1));
    }

    /**
     * Return true if the byte array is in a base64 format.
     * <p>
     * The array must meet the basic requirements for a base64 message.
     *
     * @param arrayOctet The array to test.
     * @return True if valid base64 message, false if not a valid message.
     */
    public static boolean isArrayByteBase64 (byte[] arrayOctet) {
        int length = arrayOctet.length;
        if (length == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!AgsBase64.isBase64(arrayOctet[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Method converts binary data to base64 notation.
     *
     * @param binaryData An array of bytes.
     * @return An array of base64 encoded octets.
     */
    public static byte[] encode (byte[] binaryData) {

        // Now need the bits, expand a byte to bits, make block groups of 4 bytes,
        // make groups of 24 bits.
        int inBits = binaryData.length * bitsPerByte;

        int remainingBits = inBits % bitsPerBlock;
        int blocksPerChunk = inBits / bitsPerBlock;
        int i, inPos, outPos;
        byte b1, b2, b3;
        byte oct1, oct2, oct3, oct4;
        byte low1, low2, low3, high1, high2, high3;
        byte[] outBlock;

        // How big must the output array be?
        if (remainingBits != 0) {
            outBlock = new byte[ (blocksPerChunk + 1) * charsPerGroup]; // Make blocks.
        } else {
            outBlock = new byte[ (blocksPerChunk) * charsPerGroup];
        }

        for (i = 0; i < blocksPerChunk; i++) {
            inPos = i * 3;
            outPos = i * charsPerGroup;
            b1 = binaryData[inPos];
            b2 = binaryData[inPos + 1];
            b3 = binaryData[inPos + 2];

            // Extract only the relevant values!
            low1 = (byte) (b1 & 3);
            low2 = (byte) (b2 & 15);
            low3 = (byte) (b3 & 63);

            // Shift down, clearing the bits filled in by sign extension.
            high1 = (b1 & signBitMask) == 0 ? (byte)  (b1 >> 2) :  (byte) ((b1 >> 2) ^ 0xc0);
            high2 = (b2 & signBitMask) == 0 ? (byte)  (b2 >> 4) :  (byte) ((b2 >> 4) ^ 0xf0);
            high3 = (b3 & signBitMask) == 0 ? (byte)  (b3 >> 6) :  (byte) ((b3 >> 6) ^ 0xfc);

            // Store the bits into octets, encoding 24 bits at a time into 4 octets.
            oct1  = encodeTable[high1];
            oct2  = encodeTable[high2 | low1<<4];
            oct3  = encodeTable[low2<<2 | high3];
            oct4  = encodeTable[low3];

            outBlock[outPos]     = oct1;
            outBlock[outPos + 1] = oct2;
            outBlock[outPos + 2] = oct3;
            outBlock[outPos + 3] = oct4;
        }

        // Here if remainder
        int outRemainPos = i * charsPerGroup;
        int inRemainPos  = i * 3;

        switch (remainingBits) {
            case bitsPerByte:
                b1 = binaryData[inRemainPos];
                low1 = (byte) (b1 & 3);
                high1 = (b1 & signBitMask) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xc0);
                oct1 = encodeTable[high1];
                oct2 = encodeTable[low1 << 4];
                outBlock[outRemainPos] = oct1;
                outBlock[outRemainPos + 1] = oct2;
                outBlock[outRemainPos + 2] = padByte;
                outBlock[outRemainPos + 3] = padByte;
                break;

            case bitsPerHalfBlock:
                b1 = binaryData[inRemainPos];
                b2 = binaryData[inRemainPos + 1];
                low1 = (byte) (b1 & 3);
                low2 = (byte) (b2 & 15);
                high1 = (b1 & signBitMask) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xc0);
                high2 = (b2 & signBitMask) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xf0);
                oct1 = encodeTable[high1];
                oct2 = encodeTable[high2 | low1 << 4];
                oct3 = encodeTable[low2 << 2];
                outBlock[outRemainPos] = oct1;
                outBlock[outRemainPos + 1] = oct2;
                outBlock[outRemainPos + 2] = oct3;
                outBlock[outRemainPos + 3] = padByte;
                break;

            default:
                break;
        }
        return outBlock;
    }

    /**
     * Decodes groups of 4 base64 characters into 3 octets each; a padded
     * group yields one or two octets.
     *
     * @param base64Data An array of base64 data to be decoded.
     * @return The decoded octets.
     */
    public static byte[] decode (byte[] base64Data) {

        if (base64Data.length == 0) {
            return new byte[0];
        }

        // Working variables
        byte b1, b2, b3, b4;
        int  i;
        int  outPos = 0;

        // How many groups of 4 chars are in the array?
        int  groups = base64Data.length / charsPerGroup;

        // How many octets in this code byte vector
        int length = base64Data.length;

        // Remember, the padByte may be in the last 2 octets
        while (base64Data[length - 1] == padByte) {
            if (--length == 0) {
                return new byte[0];
            }
        }

        byte outBlock[] = new byte[length - groups];

        // Cycle through and reverse out 4 byte groups
        for (i = 0; i < groups; i++) {
            b1 = decodeTable[base64Data[i * charsPerGroup    ]];
            b2 = decodeTable[base64Data[i * charsPerGroup + 1]];
            b3 = base64Data[i * charsPerGroup + 2];
            b4 = base64Data[i * charsPerGroup + 3];

            if (b3 == padByte || b4 == padByte) {
                if (b3 == padByte) {
                    outBlock[outPos] = (byte) (b1 << 2 | b2 >> 4);
                } else if (b4 == padByte) {
                    b3 = decodeTable[b3];
                    outBlock[outPos]     = (byte)(b1 << 2 | b2 >> 4);
                    outBlock[outPos + 1] = (byte)( (b2 & 0xf)<<4 | (b3 >>2 & 0xf) );
                }
            } else {
                b3 = decodeTable[b3];
                b4 = decodeTable[b4];
                outBlock[outPos    ] = (byte)(b1<<2 | b2>>4);
                outBlock[outPos + 1] = (byte)( (b2 & 0xf) <<4 | (b3>>2 & 0xf) );
                outBlock[outPos + 2] = (byte)(b3<<6 | b4);
            }
            outPos += 3;
        }

        return outBlock;
    }
}
