/*
 * Builds and parses the start fragment of a transfer: a five-byte payload holding fragment count,
 * last fragment size, command id and sequence number, followed by any extra bytes.
 */
package com.norrono.bbcp;

public class BbcpDataStartFragment extends BbcpData {

	BbcpDataStartFragment(short fragmentCount, byte lastFragmentSize, byte cmdId, byte cmdSeqNo)
	{
		super((byte) 0);
		
		mSeqNo = 0;
		payload = new byte[5];
		shortToBytes(fragmentCount, payload, 0);
		payload[2] = lastFragmentSize;
		payload[3] = cmdId;
		// The sequence number sits in bits 2-4. For example, 5 becomes 0x14, and getCmdSeqNo masks
		// with 0x1C and shifts back to 5.
		payload[4] = (byte) (cmdSeqNo << 2);
	}

	public BbcpDataStartFragment(byte[] packData)
	{
		super((byte) 0);
		
		mSeqNo = toShort(packData, 0);
		payload = new byte[packData.length - 2];
		System.arraycopy(packData, 2, payload, 0, payload.length);
	}

	public short getFragmentCount()
	{
		return toShort(payload, 0);
	}
	
	public byte getLastFragmentSize()
	{
		return payload[2];
	}
	
	public byte getCmdId()
	{
		return payload[3];
	}
	
	public byte getCmdSeqNo()
	{
		return (byte) ((payload[4] & 0x1C) >> 2);
	}
	
	public byte[] getExtraData()
	{
		byte[] data = null;
		
		if (payload.length > 5)
		{
			data = new byte[payload.length - 5];
			System.arraycopy(payload, 5, data, 0, data.length);
		}
		
		// Returns null, not an empty array, when the payload holds only the five header bytes.
		return data;
	}
}
