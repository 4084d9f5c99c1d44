/*
 * Builds and parses the fragments that carry a data block over BBCP, plus big-endian byte helpers.
 * A transfer has three parts: a start fragment with sequence number 0, then data fragments of at
 * most MAX_DATA_PAYLOAD bytes, then an end fragment whose payload is a 4-byte checksum. pack and
 * unpack share one layout: a 2-byte big-endian sequence number, a reserved zero byte for end
 * fragments (type 1) only, then the payload. packAsciiPayload and unpackAsciiPayload convert
 * key/value maps to and from zero-terminated ASCII items.
 */
package com.norrono.bbcp;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data block fragment.
 * Data MUST have start fragment then followed by data fragments, and the end fragment is the last fragment
 * and carries the data checksum.
 */
public class BbcpData implements BbcpPackage {
    /**
     * Largest data-fragment payload, so a packed data fragment is at most 2 + 18 = 20 bytes.
     */
    public static final int MAX_DATA_PAYLOAD = 18;
    public static final int START_FRAGMENT_LENGTH = 7;
    public static final int SEQNO_BYTES = 2;

    protected short mSeqNo;
    protected byte type;
    protected byte[] payload;

    /**
     * Sequence number 0 selects a start fragment. Any other number is an end or data fragment
     * depending on isEnd, since the bytes alone do not tell them apart.
     */
    public static BbcpData createFragment(byte[] packData, boolean isEnd) throws BbcpValidationException
    {
        // sequence number and something...
        if(packData.length < SEQNO_BYTES)
            throw new BbcpValidationException("invalid length");

        BbcpData data = null;
        short val = toShort(packData, 0);
        if( val == 0)
        {
            if( packData.length < 7)
                throw new BbcpValidationException("invalid length");

            data = new BbcpDataStartFragment(packData);
        }
        else
        {
            if(isEnd) {
                data = new BbcpData((byte) 1);
                data.unpack(packData);

            }
            else
            {
                // data frame
                data = new BbcpData((byte)2);
                data.unpack(packData);
            }
        }

        return data;
    }

    public static BbcpData createStartFragment(short fragmentCount,byte lastFragmentSize,byte cmdId, byte cmdSeqno)
    {
        BbcpData bsf = new BbcpDataStartFragment(fragmentCount,lastFragmentSize,cmdId,cmdSeqno);
        return bsf;
    }

    /**
     * Callers pass the whole block as dataForCrc, so the checksum covers every data fragment and
     * not just one.
     */
    public static BbcpData createEndFragment(short seqNo, byte[] dataForCrc)
    {
        byte[] crc = BbcpData.getChecksum(dataForCrc);
        BbcpData bf = new BbcpData((byte)1, seqNo, crc);
        return bf;
    }

    public static BbcpData createDataFragment(short seqNo, byte[] payload)
    {
        BbcpData bf = new BbcpData((byte)2, seqNo, payload);
        return bf;
    }

    public BbcpData(byte type, short seqNo, byte[]data)
    {
        this.type = type;
        mSeqNo = seqNo;
        payload = data;
    }

    protected BbcpData( byte type)
    {
        this.type = type;
    }

    /**
     * Sums the bytes as unsigned values (0..255) and returns the low 32 bits big-endian. For
     * example, {0xFF, 0x01} sums to 256 and gives {0, 0, 1, 0}.
     */
    public static byte[] getChecksum(byte[] data)
    {
        long sum = 0;
        for (byte v : data)
            sum += v & 0xFF;
        int crc = (int) (sum & 0xFFFFFFFF);

        byte[] b = BbcpData.intToBytes(crc);
        return b;
    }

    /**
     * Big-endian: 0x01020304 becomes {1, 2, 3, 4}, and toInt reverses it.
     */
    public static byte[] intToBytes( int val)
    {
        byte[] conv = new byte[4];
        conv[3] = (byte) (val & 0xff);
        val >>= 8;
        conv[2] = (byte) (val & 0xff);
        val >>= 8;
        conv[1] = (byte) (val & 0xff);
        val >>= 8;
        conv[0] = (byte) (val & 0xff);
        return conv;
    }

    public static int toInt(byte[] bytes, int startIndex) {
        int val = (bytes[startIndex] & 0xff) << 24 |
                    (bytes[startIndex + 1] & 0xff) << 16 |
                    (bytes[startIndex + 2] & 0xff) << 8  |
                    (bytes[startIndex + 3] & 0xff);
        return val;
    }

    /**
     * Big-endian: {0x01, 0x02} gives 258. Values from 0x8000 up come back negative.
     */
    public static short toShort(byte[] bytes, int startIndex)
    {
        short val;
        val = (short)( (bytes[startIndex] & 0xff)<<8 | (bytes[startIndex+1] & 0xff) );
        return val;
    }

    public static void shortToBytes(short val, byte[] target, int startIndex)
    {
        target[startIndex + 1] = (byte) (val & 0xff);
        val >>= 8;
        target[startIndex] = (byte) (val & 0xff);
    }

    /**
     * Writes entries in the TreeMap's sorted key order. Each entry is key then value in US-ASCII
     * plus a 0 terminator, so A0 with value 1 becomes 'A','0','1',0. The result is trimmed to the
     * bytes written, at most 512.
     */
    public static byte[] packAsciiPayload(TreeMap<String, String> bbcpValues) throws BbcpValidationException {

        ByteBuffer bb = ByteBuffer.allocate(512);

        for (Map.Entry<String, String> cfgItem : bbcpValues.entrySet()) {
            // Reject the payload once the 512-byte buffer has been filled.
            int bytelength = bb.position(); // how many byte was written.
            if (bytelength >= 512)
                throw new BbcpValidationException("ascii payload is more than 512 bytes");

            String value = cfgItem.getKey() + cfgItem.getValue();

            try {
                byte[] valueBytes = value.getBytes("US-ASCII");
                // The + 1 keeps room for the terminator, so a too-long item raises
                // BbcpValidationException instead of overflowing the buffer.
                if (valueBytes.length + 1 > bb.remaining())
                    throw new BbcpValidationException("ascii payload is more than 512 bytes");
                bb.put(valueBytes);
            } catch (UnsupportedEncodingException e) {
                throw new BbcpValidationException(e.getMessage());
            }

            bb.put((byte)0);

        }

        bb.flip();
        byte[] byteArr = new byte[bb.limit()];
        bb.get(byteArr);

        return byteArr;
    }

    /**
     *
     * @param payload zero-terminated ASCII items, each a two-character key followed by its value
     * @return TreeMap<String, String> mapping each key to its value.
     */
    public static TreeMap<String, String> unpackAsciiPayload(byte[] payload) {
        TreeMap<String, String> values = new TreeMap<String, String>();

        int startIdx = 0;
        int stringLength = -1;
        String key;
        String value;

        for (int i = 0; i < payload.length; i++) {
            if (payload[i] == 0) {
                stringLength = i - startIdx;
                // Parsing stops at the first item shorter than 3 bytes, including the empty item
                // made by two adjacent zeros, so later items are lost. Bytes after the final zero
                // are never read.
                if(stringLength < 3) //key length is 2, minimum length of a valid string.
                    break;

                byte[] item = new byte[stringLength];

                System.arraycopy(payload, startIdx, item, 0, stringLength);

                // Decodes with the platform default charset. The first two characters form the key
                // and the rest form the value.
                String bbcpItem = new String(item);
                key = bbcpItem.substring(0, 2);
                value = bbcpItem.substring(2);

                values.put(key, value);

                startIdx = i + 1;
            }
        }

        return values;
    }

    @Override
    public byte[] pack() throws BbcpValidationException {
        byte[] data;
        int index = 0;
        // End fragments get one extra reserved byte, so with a 4-byte checksum they pack to 2 + 1
        // + 4 = 7 bytes.
        if(type == 1) {
            data = new byte[2 + payload.length + 1];
        }
        else
        {
            data = new byte[2 + payload.length];
        }

        shortToBytes(mSeqNo, data, 0);
        index += 2;
        if (type == 1) {
            data[index++] = 0; // rfu
        }

        System.arraycopy(payload, 0, data, index, payload.length);
        return data;
    }

    @Override
    public void unpack(byte[] data) throws BbcpValidationException {
        if (data.length <= 2)
            throw new BbcpValidationException("invalid length");

        mSeqNo = toShort(data, 0);

        int payloadLength = 0;
        if(type ==  1)
            payloadLength = data.length - 3;
        else
            payloadLength = data.length - 2;

        payload = new byte[payloadLength];
        // Copying from the tail skips the reserved byte of an end fragment. A 3-byte end fragment
        // gives an empty payload.
        System.arraycopy(data, data.length - payloadLength, payload, 0, payload.length);
    }

    public byte getType() {
        return type;
    }

    public short getSeqNo() { return mSeqNo; }

    public byte[] getPayload(){
        return payload;
    }
}
