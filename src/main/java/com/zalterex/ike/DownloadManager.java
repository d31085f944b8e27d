/*
 * Fetches URLs over HTTP on a pool of three worker threads and hands each body to native code
 * through IkeNative, tagged with the id that downloadUrl returns at once. Each task reports
 * percentage progress while reading. It then calls urlDownloadDone with status 0 and the whole
 * body, or with -1 and whatever bytes had arrived, holding the shared synchronizer object during
 * that final call.
 */
package com.zalterex.ike;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DownloadManager {
	int newid = 0;
	ExecutorService executor;
	Context context;
	Object mSynchronizer;
	
	DownloadManager(Context c, Object synchro) {
		context = c;
		mSynchronizer = synchro;
		executor = Executors.newFixedThreadPool(3);
	}
	
	/**
	 * Ids start at 1 and rise by one per call; the id is returned before the download runs, so the
	 * caller can match later callbacks to it.
	 */
	public int downloadUrl (String url) {
		newid++;
		DownloadTask dtask = new DownloadTask (newid, url, mSynchronizer);
		// The FutureTask is not kept, so the String returned by call is never read; results reach
		// the caller only through the IkeNative callbacks.
		FutureTask<String> ftask = new FutureTask<String>(dtask);
		executor.execute(ftask);
		return newid;
	}
	
	// Task to access the web
	private class DownloadTask implements Callable<String> {
		
		private int id;
		private String mUrl;
		private Object mSynchronizer;

		public DownloadTask(int id, String url, Object synchro) {
			this.id = id;
			mSynchronizer = synchro;
			mUrl = url;
		}

		public String call() throws Exception {
			InputStream input = null;
			HttpURLConnection connection = null;
			byte[] totaldata = new byte[0];
			try {
				URL url = new URL(mUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage());
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();
				// download the file
				input = connection.getInputStream();
				int count;
				byte data[] = new byte[4096];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						IkeNative.urlDownloadProgressIndicator(id, 
								(int) (total * 100 / fileLength));
					// Each chunk is appended by copying everything so far into a new array, so the
					// whole body is held in memory until the end.
					byte[] newdata = new byte[count + totaldata.length];
					System.arraycopy(totaldata, 0, newdata, 0, totaldata.length);
					System.arraycopy(data, 0, newdata, totaldata.length, count);
					totaldata = newdata;
				}
				synchronized (mSynchronizer) {
					IkeNative.urlDownloadDone (id, 0, totaldata);
				}
			} catch (Exception e) {
				// Any failure, a non-200 status included, still produces a done callback, with
				// status -1 and the partial bytes (empty if it failed before reading).
				synchronized (mSynchronizer) {
					IkeNative.urlDownloadDone (id, -1, totaldata);
				}
				return e.toString();
			} finally {
				try {
					if (input != null) input.close();
				} catch (IOException ignored) { }
				if (connection != null)
					connection.disconnect();
			}
			return null;
		}
	};

}
