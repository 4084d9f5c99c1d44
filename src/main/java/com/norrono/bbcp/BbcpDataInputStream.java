/*
 * Turns one data block into the fragment sequence for sending. Each readPackage call returns the
 * next packed fragment: a start fragment, then data fragments, then the checksum end fragment,
 * then null. Packages built after mark are cached so rewind can replay them in order before new
 * ones are built.
 */
package com.norrono.bbcp;

import java.nio.ByteBuffer;
import java.util.ArrayList;

class BbcpDataInputStream implements BbcpInputStream{

    private short mDataSizeInPackets;
    private byte mLastFragmentSize;
    protected byte[] mData ;
    /**
     * It is -1 before the start fragment and then counts the bytes of mData copied so far. It
     * becomes mData.length + 1 once the end fragment is out, which makes later calls return null.
     */
    private int mBytesRead;
    private BbcpCommand mCommand;
    /**
     * -1 while building new packages; otherwise the index of the next cached package to replay.
     */
    private int mRewindIndex;
    private ArrayList<ByteBuffer> mCachedPackages;

    public BbcpDataInputStream(byte[] data, BbcpCommand command)
    {
        mData = data;
        mBytesRead = -1;
        mCommand = command;
        mRewindIndex = -1;
        mCachedPackages = new ArrayList<ByteBuffer>();
    }

    public byte[] readPackage() throws BbcpValidationException
    {
        byte[] buffer = null;

        if( mRewindIndex != -1 && mRewindIndex < mCachedPackages.size())
        {
            buffer = mCachedPackages.get(mRewindIndex).array();
            mRewindIndex++;
        }
        else
        {
            mRewindIndex = -1;
            if (mBytesRead == -1) // Start
            {
                // Ceiling of length / 18. For example, 40 bytes give 3 fragments with a last size
                // of 4, while 36 bytes give 2 fragments with a last size of 18, not 0.
                short fragmentCount = (short) (mData.length / BbcpData.MAX_DATA_PAYLOAD);
                mLastFragmentSize = (byte) (mData.length % BbcpData.MAX_DATA_PAYLOAD);
                if (mLastFragmentSize != 0) {
                    ++fragmentCount;
                } else {
                    mLastFragmentSize = BbcpData.MAX_DATA_PAYLOAD;
                }
                mDataSizeInPackets = fragmentCount;

                mBytesRead = 0;

                BbcpData packet = BbcpData.createStartFragment(fragmentCount, mLastFragmentSize, mCommand.getId(), mCommand.getSeqNo());
                buffer = packet.pack();
            } else if (mBytesRead == mData.length) // end
            {
                BbcpData packet = BbcpData.createEndFragment((short) (mDataSizeInPackets + 1), mData);
                buffer = packet.pack();
                ++mBytesRead;
            } else if(mBytesRead < mData.length)// data
            {
                int leftBytes = mData.length - mBytesRead;
                int size = BbcpData.MAX_DATA_PAYLOAD;
                if( leftBytes < size )
                    size = leftBytes;

                byte[] locBuffer = new byte[size];
                System.arraycopy(mData, mBytesRead, locBuffer, 0, size);
                mBytesRead += size;

                // Numbers data fragments 1..n by how many have been sent. For 40 bytes the third
                // ends at byte 40, giving 2 + 1 = 3, and the end fragment then gets n + 1 = 4.
                short seqNo = (short)(mBytesRead / BbcpData.MAX_DATA_PAYLOAD);
                if(mBytesRead % BbcpData.MAX_DATA_PAYLOAD != 0)
                    seqNo += 1;

                BbcpData packet = BbcpData.createDataFragment(seqNo, locBuffer);
                buffer = packet.pack();

            }

            // Only newly built packages are cached, because replayed ones are already in the list.
            if(buffer != null)
                mCachedPackages.add(ByteBuffer.wrap(buffer));
        }

        if(buffer == null && mBytesRead < mData.length)
            throw new BbcpValidationException("read package filed");

        return buffer;
    }

    @Override
    public short getDataFragmentCount(){
        return mDataSizeInPackets;
    }

    @Override
    public byte getLastDataFragmentSize(){
        return mLastFragmentSize;
    }

    @Override
    public void mark() {
        // Empties the cache, so a later rewind replays only packages read after this call.
        mCachedPackages.clear();
        mRewindIndex = -1;
    }

    @Override
    public void rewind() {
        mRewindIndex = 0;
    }

    @Override
    public void close() {
        mData = null;
        mCachedPackages.clear();
        mCachedPackages = null;

    }
}
