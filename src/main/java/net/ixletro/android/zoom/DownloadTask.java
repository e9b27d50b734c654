/*
 * Downloads one scheduled URL in the background into the schedule's cache file, using a
 * conditional GET so an unchanged resource is not fetched again. The body streams into a temp
 * file, which is then renamed over the cache file. The cache file's modification time is set to
 * the server's Date header, and that time becomes the If-Modified-Since value of the next run. The
 * schedule is marked as attempted before the request, and the outcome and response code are
 * recorded after. Back on the main thread, completion is reported to the service.
 */
package net.ixletro.android.zoom;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadTask extends AsyncTask<UpdateSchedule, Void, Boolean>
{
	final DownloadService service;

	private UpdateSchedule schedule;

	public DownloadTask(DownloadService service, UpdateSchedule schedule)
	{
		this.service = service;
		this.schedule = schedule;
	}

	/**
	 * Returns a fresh file in the tmp directory, or null when that directory is unavailable or
	 * creation fails; download treats null as no storage.
	 */
	private File createTempFile()
	{
		File tmpFile = null;
		File tmpDir = FileUtils.getZoomDir("tmp", true);
		if (tmpDir != null)
		{
			try { tmpFile = File.createTempFile("zoom", ".tmp", tmpDir); }
			catch (IOException ioe)
			{
				AppLog.error("DS", tmpFile + ": " + ioe.toString());
			}

			if (tmpFile == null)
				AppLog.warn("DS", "couldn't create tmp file");
		}
		return tmpFile;
	}

	/**
	 * The varargs are ignored; the schedule given to the constructor is what gets downloaded.
	 * Returns true for a fresh copy or a 304.
	 */
	public Boolean download(UpdateSchedule... updates)
	{
		boolean result = false;
		HttpURLConnection con = null;
		String errorText = null;
		int responseCode = -1;

		schedule.markAttempted();

		File tmpFile = createTempFile();

		File outFile = schedule.getCacheFile();

		String sURL = schedule.getUri().toString();

		AppLog.debug("DS", sURL + " -> " + tmpFile + " -> " + outFile);

		if ((tmpFile != null) && (outFile != null))
		{
			try
			{
				URL url = new URL(sURL);

				con = (HttpURLConnection) url.openConnection();

				con.setRequestProperty("User-Agent", Utils.getVersionString());

				con.setRequestMethod("GET");
				con.setDoInput(true);
				con.setDoOutput(false);
				con.setReadTimeout(10000);

				// A missing file gives 0, and HttpURLConnection sends no If-Modified-Since header
				// for 0, so the full resource is requested; error files written below also carry
				// 0.
				long existLM = outFile.exists() ? outFile.lastModified() : 0;
				AppLog.debug("DS", "exists: " + outFile.exists() + " if modified since: " + CalendarFormatter.formatTimeMillis(existLM, true));

				con.setIfModifiedSince(existLM);

				HttpURLConnection.setFollowRedirects(true);

				con.connect();

				responseCode = con.getResponseCode();

				AppLog.debug("DS", "response code: " + responseCode);

				// 304 means the cached copy is current, which counts as success without touching
				// the file.
				if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
					result = true;
				else if ((responseCode >= 200) && (responseCode <= 299))
				{
					DataInputStream dis = null;
					FileOutputStream fos = null;

					try
					{
						dis = new DataInputStream(con.getInputStream());

						fos = new FileOutputStream(tmpFile);
						byte[] buffer = new byte[8192];

						int len;

						// read returns -1 at end of stream, which ends the loop.
						while ((len = dis.read(buffer)) > 0)
							fos.write(buffer, 0, len);
					}
					finally
					{
						if (dis != null)
							dis.close();

						if (fos != null)
						{
							fos.flush();
							fos.close();
						}
					}

					// Renaming only after the whole body is written keeps a partial body from
					// replacing the cached copy.
					if (tmpFile.renameTo(outFile))
					{
						// -1 is the fallback when the response has no Date header.
						long remoteModDate = con.getHeaderFieldDate("Date", -1);
						AppLog.debug("DS", "record remote date: " + CalendarFormatter.formatTimeMillis(remoteModDate, true));
						result = true;

						outFile.setLastModified(remoteModDate);
					}
					else
					{
						AppLog.warn("DS", "failed to rename " + tmpFile + " to " + outFile);
						result = false;
					}
				}
				else
					errorText = "bad response code: " + responseCode;
			}
			catch (UnknownHostException uhe)
			{
				AppLog.logWarning("DS", "unknown host in: " + sURL, false);
				errorText = "unknown server";
			}
			catch (MalformedURLException mue)
			{
				AppLog.warn("DS", "bad URL");
				errorText = "badly formed URL";
			}
			catch (SocketException se)
			{
				AppLog.logWarning("DS", "socket error: " + sURL + ": " + se.getMessage(), false);
				errorText = "socket error";
			}
			catch (ProtocolException pe)
			{
				AppLog.logWarning("DS", "protocol error: " + sURL + ":" + pe.toString(), false);
				errorText = "protocol error";
			}
			catch (IOException ioe)
			{
				AppLog.logWarning("DS", "IO Error: " + sURL + ": " + ioe.toString(), false);
				errorText = "IO error";
			}
			catch (Exception ex)
			{
				// Other exceptions leave errorText null, which the error file below reports as
				// unknown error.
				AppLog.warn("DS", "Unexpected exception: " + sURL + ": " + ex.toString());
			}
			finally
			{
				if (con != null)
					con.disconnect();
			}

			// the tmp file is only left over if it wasn't renamed to the cache file
			tmpFile.delete();
		}
		else
		{
			AppLog.warn("DS", "no SD");
			errorText = "no SD card";
		}

		// Recorded for every attempt, including the no-storage case, where responseCode stays -1.
		schedule.recordResult(result, responseCode);

		// Error text goes into the cache file only when the file is missing or already carries a
		// zero modification time, so a failure after a good download keeps that earlier copy.
		if (!result && (outFile != null) && (!outFile.exists() || (outFile.lastModified() == 0)))
		{
			// No successful download ever, or not since last error
			FileUtils.writeFileText(sURL + ": " + (errorText == null ? "unknown error" : "error: " + errorText), outFile, false);
			// Zero marks the file as an error placeholder, so a later failure may overwrite it and
			// the next request is unconditional.
			outFile.setLastModified(0);
		}

		return result;
	}

	public final UpdateSchedule getSchedule()
    {
    	return schedule;
    }

	/**
	 * Runs on the main thread via onPostExecute; the result value is not passed on.
	 */
	public void onDownloaded(Boolean result)
	{
		service.onDownloadFinished(schedule);
	}

	@Override
	public Boolean doInBackground(UpdateSchedule... updates)
	{
		return download(updates);
	}

	@Override
	public void onPostExecute(Boolean result)
	{
		onDownloaded(result);
	}
}
