package com.norrono.bbcp;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * A command package starts with the command id (1 byte) followed by a header byte:
 * bits 7-5 hold the type, bits 4-2 hold the sequence number. The payload follows.
 *
 * The Type definition are following:
 *     0   Command.
 *     1   A response of the command with the same seq no.
 *     2   Action.
 *
 * Commands created here:
 * | Value |   Description                                                           |
 * |   3   |  Write profile                                                          |
 * |   4   |  Read log data since the given UTC time                                 |
 * |   5   |  Write alarm settings                                                   |
 * |   8   |  Set user address                                                       |
 * |   12  |  Read log file                                                          |
 */
public class BbcpCommand implements BbcpPackage{

    private byte type;
    private byte id;
    private byte seqNo;
    private byte[] payload;

    public BbcpCommand(){
        type = -1;
        id = -1;

    }
    public BbcpCommand(byte type, byte id, byte seqNo){
        this.type = type;
        this.id = id;
        this.seqNo = seqNo;
        this.payload = null;
    }

    public BbcpCommand(byte type, byte id, byte seqNo, byte[] payload)
    {
        this.type  = type;
        this.id = id;
        this.seqNo = seqNo;
        this.payload = payload;
    }

    @Override
    public byte[] pack() throws BbcpValidationException
    {
        int payloadSize = 0;
        if(payload != null)
            payloadSize = payload.length;

        byte[] packedData = new byte[2+payloadSize];
        packedData[0] = id;
        packedData[1] = (byte)((type << 5) | (seqNo << 2));
        if(payload != null)
            System.arraycopy(payload, 0, packedData, 2, payload.length);
        return packedData;
    }

    @Override
    public void unpack(byte[] data) throws BbcpValidationException
    {
        if(data.length < 3)
            throw new BbcpValidationException("invalid length of data");

        id = data[0];
        type = (byte)((data[1] & 0xe0) >> 5);
        seqNo = (byte)((data[1] & 0x1c) >> 2);

        if(data.length > 2)
        {
            payload = new byte[data.length - 2];
            System.arraycopy(data, 2, payload, 0 , payload.length);

        }
    }

    public byte getId() {return id;}

    public byte getSeqNo() {return seqNo;}

    public byte getType() {
        return type;
    }

    public byte[] getPayload(){
        return payload;
    }

    public byte getStatusCode() throws BbcpValidationException {
        if (payload.length < 1 || (type != 1 && type !=2) )
            throw new BbcpValidationException("method only for response and action");

        return payload[0];
    }

    public static BbcpCommand createWriteProfileCommand(byte cmdSeqNo)
    {
        BbcpCommand cmd = new BbcpCommand((byte)0, (byte)3, cmdSeqNo);
        return cmd;
    }

    public static BbcpCommand createReadLogDataCommand(byte cmdSeqNo, Date since) throws BbcpValidationException
    {
        int unixTime = (int) (since.getTime() / 1000);
        byte[] payload = BbcpData.intToBytes(unixTime);

        BbcpCommand cmd = new BbcpCommand((byte)0, (byte)4, cmdSeqNo, payload);
        return cmd;
    }

    public static BbcpCommand createWriteAlarmSettingsCommand(byte cmdSeqNo)
    {
        BbcpCommand cmd = new BbcpCommand((byte)0, (byte)5, cmdSeqNo);
        return cmd;
    }

    /**
     * Create an Acknowledge BBcp Command.
     * @param cmdId The Acknowledge BBcp Command id
     * @param cmdSeqNo The Acknowledge BBcp Command sequence no
     * @param status The acknowledge status code.
     * @return  The Acknowledge BBcp Command.
     */
    public static BbcpCommand createAckCommand(byte cmdId, byte cmdSeqNo, byte status)
    {
        byte[] payload = { status };

        BbcpCommand cmd = new BbcpCommand((byte)2, cmdId, cmdSeqNo, payload);
        return cmd;
    }

    public static BbcpCommand createAckCommand(byte cmdId, byte cmdSeqNo, short numberOfPacketsForAck)
    {
        byte[] payload = new byte[3];
        payload[0] = 5;
        BbcpData.shortToBytes(numberOfPacketsForAck, payload, 1);

        BbcpCommand cmd = new BbcpCommand((byte)2, cmdId, cmdSeqNo, payload);
        return cmd;
    }


    public static BbcpCommand createReadLogFileCommand(byte cmdSeqNo,int filesize,byte attributes)
    {
        byte[] payload = new byte[5];
        byte[] filesizeBytes = BbcpData.intToBytes(filesize);
        System.arraycopy(filesizeBytes, 0, payload, 0, 4);
        payload[4] = attributes;
        BbcpCommand cmd = new BbcpCommand((byte)0, (byte)0xC, cmdSeqNo, payload);
        return cmd;
    }


    public static BbcpCommand createUserAddressCommand(byte cmdSeqNo, String address) throws BbcpValidationException {
        byte[] payload;
        try {
            payload = address.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new BbcpValidationException(e.getMessage());
        }

        BbcpCommand cmd = new BbcpCommand((byte)0, (byte)8, cmdSeqNo, payload);
        return cmd;
    }
}
