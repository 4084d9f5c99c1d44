/*
 * Encodes a notification as a message id, two ASCII key bytes, up to 16 UTF-8 value bytes and a
 * closing zero byte.
 */
package com.norrono.bbcp;

import java.io.UnsupportedEncodingException;

public class BbcpNotification implements BbcpPackage {

	private byte mMessageId;
	private String mKey;
	private String mValue;
	
	public BbcpNotification(byte messageId, String key, String value)
	{
		mMessageId = messageId;
		mKey = key;
		mValue = value;
	}
	
	@Override
	public void unpack(byte[] data) throws BbcpValidationException {
		
	}

	@Override
	public byte[] pack() throws BbcpValidationException {
		try {
			byte[] keyBytes = mKey.getBytes("US-ASCII");
			byte[] valueBytes = null;
			int valLen = 0;
			
			// An empty value leaves valLen at 0, giving a bare four-byte message.
			if (!mValue.isEmpty())
			{
				valueBytes = mValue.getBytes("UTF-8");
				
				//truncate
				if (valueBytes.length > 16)
					valLen = 16;
				else
					valLen = valueBytes.length;
			}
			
			/**
			 * Message: 4 bytes plus data
			 * 0: [MessageId] (byte)
			 * 1 - 2: [Key] (2 bytes in ASCII)
			 * 3 - ...: [Data] (Optional) (16 bytes MAX)
			 * last: End code 00
			 */
			byte[] data = new byte[4 + valLen];
			data[0] = mMessageId;
			// Only the first two key bytes are copied, so the key must have at least two
			// characters.
			System.arraycopy(keyBytes, 0, data, 1, 2);
			// Example: the value "metric" puts 6 bytes at indexes 3-8 and the zero at index 9 of a
			// ten-byte array.
			if (valueBytes != null)
				System.arraycopy(valueBytes, 0, data, 3, valLen);
			data[data.length - 1] = 0x00;
			return data;
		} catch (UnsupportedEncodingException e) {
			throw new BbcpValidationException(e.getMessage());
		}
	}

}
