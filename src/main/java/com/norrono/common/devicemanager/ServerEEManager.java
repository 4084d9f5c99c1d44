package com.norrono.common.devicemanager;

import com.norrono.common.common.BtLog;
import com.norrono.common.common.GlobalInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Keeps the GPS ephemeris (ServerEE) file that is written to the device, downloaded from the
 * ServerEE URL, and the time it expires: the reply's Expires header, or DEFAULT_VALID_MS after
 * the download when the reply has none.
 */
public class ServerEEManager
{
	private static final String DBG_TAG = "ServerEEManager";
	private static final long DEFAULT_VALID_MS = 7L * 24 * 60 * 60 * 1000;
	private static String m_serverEEUrl = "http://serveree.example/serveree.bin";

	private String m_serverEEFile = null;
	private long m_serverEEFileExpiredDay = 0;

	public static void setServerEEUrl(String url)
	{
		m_serverEEUrl = url;
	}

	/**
	 * Downloads a new file in the background once the kept one has expired.
	 */
	public void start()
	{
		if (System.currentTimeMillis() >= getServerEEFileExpiredDay())
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					downloadServerEEDirect2();
				}
			}).start();
		}
	}

	/**
	 * Downloads the file on the caller's thread. False when the download failed or was empty; the
	 * file kept before is then kept.
	 */
	public synchronized boolean downloadServerEEDirect2()
	{
		File dir = GlobalInfo.getAppContext().getFilesDir();
		File download = new File(dir, "serveree.download");
		File file = new File(dir, "serveree.bin");
		try
		{
			URLConnection connection = new URL(m_serverEEUrl).openConnection();
			long size = 0;
			try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(download))
			{
				byte[] buffer = new byte[8192];
				for (int count; (count = input.read(buffer)) != -1; size += count)
					output.write(buffer, 0, count);
			}
			if (size == 0 || !download.renameTo(file))
				return false;
			long expiry = connection.getExpiration();
			m_serverEEFileExpiredDay = expiry != 0 ? expiry : System.currentTimeMillis() + DEFAULT_VALID_MS;
			m_serverEEFile = file.getPath();
			BtLog.logD(DBG_TAG, "serverEE downloaded: " + size + " bytes, expires " + m_serverEEFileExpiredDay);
			return true;
		}
		catch (IOException e)
		{
			BtLog.logE(DBG_TAG, "serverEE download failed: " + e);
			return false;
		}
	}

	/**
	 * True when a file is kept, has not expired and expires later than the one the device holds
	 * (deviceExpiredDay, in ms).
	 */
	public synchronized boolean isValidServerEEByDevice(long deviceExpiredDay)
	{
		return m_serverEEFile != null && m_serverEEFileExpiredDay > System.currentTimeMillis()
				&& m_serverEEFileExpiredDay > deviceExpiredDay;
	}

	public synchronized String getServerEEFile()
	{
		return m_serverEEFile;
	}

	/**
	 * @return the expiry in ms since the epoch, 0 while no file is kept
	 */
	public synchronized long getServerEEFileExpiredDay()
	{
		return m_serverEEFileExpiredDay;
	}
}
