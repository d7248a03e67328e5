/*
 * Fetches a URL with a plain GET and returns at most the first 100 characters of the body, decoded
 * as UTF-8. doInBackground passes the first URL to fetchUrl, which turns any failure into null.
 * onPostExecute ignores the result, so the request only has to reach the server to have its
 * effect.
 */
package com.lanretia.ladychat;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextFetchTask extends AsyncTask<String,Void,String> {
	
	private String fetchUrl(String address) throws IOException {
		
	    String result = null;
		InputStream is = null;
		
		try {
			
			URL url = new URL(address);    	
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Ten seconds each, as the chat's OkHttp client waits, so a server that never answers
			// ends this task instead of blocking it and the tasks queued after it.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			conn.getResponseCode();
			is = conn.getInputStream();
			result = readStream(is);
		}
		catch(Exception e) {
			// nop
		}
		finally {
			if(is != null) {
				try {
					is.close();
				}
				catch(Exception e) {}
			}
		}
		return result;
	}
	
	public String readStream(InputStream stream)	throws IOException, UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream, "UTF-8");        
		char[] buffer = new char[100];
		// Makes a single read call, so the result is only the first chunk the reader returns, at
		// most 100 characters; an empty body gives -1, the String constructor throws, and fetchUrl
		// returns null.
		int length = reader.read(buffer, 0, 100);
		return new String(buffer, 0, length);
	}
	
	 @Override
	 protected String doInBackground(String... urls) {
		 String result = null;
		 try {
			 // Needs at least one URL; any URLs after the first are ignored.
			 result = fetchUrl(urls[0]);
		 } 
		 catch (IOException e) {
			 // NOP
		 }
		 return result;
	 }

	 @Override
	 protected void onPostExecute(String result) {
		 
	 }  
}
