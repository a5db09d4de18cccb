/*
 * Sends an HTTP GET to a given URL on a background thread and turns the server's text reply into a
 * Boolean. sendRequest makes up to three attempts, each with its own client, and onPostExecute
 * passes the result to addPointsOnResult on the main thread. The enabled flag links the two steps:
 * sendRequest clears it whenever it stops without a parsed reply, so addPointsOnResult logs only
 * after a reply that parsed as false.
 */
package com.fennelin.locker.activate;

import android.os.AsyncTask;

import com.fennelin.locker.data.Ad;
import com.fennelin.locker.util.HttpHelper;
import com.fennelin.locker.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ActivateLogSender extends AsyncTask<String, Object, Boolean> {
	private Ad ad;
	/**
	 * Cleared by sendRequest on a non-200 status, a missing body or a third failure; while it
	 * stays true, a false result means the server itself answered false.
	 */
	private boolean enabled = true;

	public ActivateLogSender(Ad ad) {
		this.ad = ad;
	}

	@Override
	protected Boolean doInBackground(String... url) {
		return sendRequest(url);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		addPointsOnResult(result);
	}

	protected void addPointsOnResult(Boolean result) {
		// Every fallback path sets result to true, so only a server reply that parsed as false
		// gets past this check.
		if (enabled && !result) {
			if (ad != null) {
				if (ad.getPo() <= 0) {
					Logger.debug("ActivateLogSender", " pkg = %s , id = %s  add points 0", ad.getPn(), ad.getId());
				}
			} else {
				Logger.warn("ActivateLogSender", "fail add points");
			}
		}
	}

	protected Boolean sendRequest(String... url) {
		int times = 0;
		HttpClient client = null;
		Boolean result = false;
		do {
			try {
				client = HttpHelper.createClient(20000, 20000);
				// Only the first URL is used; calling execute with no URL makes this throw, which
				// counts as a failed attempt.
				HttpGet request = HttpHelper.createGet(url[0]);
				HttpResponse response = client.execute(request);
				
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream in = entity.getContent();
						String responseStr = readStream(in);
						if (responseStr != null) {
							Logger.debug("ActivateLogSender",
									"receive data = %s ", responseStr);
							// Boolean.valueOf is true only for the text "true" in any letter case,
							// so "TRUE\n" trimmed gives true while "1" or "ok" gives false.
							result = Boolean.valueOf(responseStr.trim());
							break;
						}
					}
				} else {
					Logger.warn("ActivateLogSender", "[CIF] status code = %s  ", statusCode);
				}
				enabled = false;
				result = true;
				break;
			} catch (Exception e) {
				// times counts failures: the first and second exceptions sleep one second and
				// retry, and the third logs and ends the loop with result true.
				if (++times >= 3) {
					Logger.verboseWithThrowable("ActivateLogSender", e, "LogSender");
					enabled = false;
					result = true;
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
			} finally {
				// each attempt releases its own client
				if (client != null) {
					client.getConnectionManager().shutdown();
					client = null;
				}
			}
		} while (times < 3);
		return result;
	}

	
    private static String readStream(InputStream is) {
        InputStreamReader reader=new InputStreamReader(is);
        BufferedReader br=new BufferedReader(reader);
        StringBuilder sb=new StringBuilder();
        String line=null;
        try {
            while ((line=br.readLine())!=null) {
                sb.append(line+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
