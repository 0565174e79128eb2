/*
 * Network access for the service, built on two HTTP stacks. The HttpURLConnection methods (post,
 * get, downloadImage, postMultipart) keep their connection and streams in instance fields, share
 * one session cookie, and always end in close(), which releases and clears those fields. The
 * Apache HttpClient methods (getJSON, plainPostJSON, postJSON, updateAPK) each build their own
 * client and shut its connection manager down in a finally block; postJSON and updateAPK get
 * theirs from getNewHttpClient with its TLS socket factory. Because the stream fields are shared,
 * requests on one instance must not overlap: one call's close() would clear another call's
 * connection.
 */
package eu.valvolix.web.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class  NetworkComm 
{
	/**
	 * Timeout in milliseconds (100000 ms, or 100 seconds), used as both connect and read timeout
	 * by the HttpURLConnection methods and by getNewHttpClient.
	 */
	private static final int CONNECTION_TIMEOUT = 100000; 
	private static final String USER_AGENT_STRING = "Mozilla/5.0(iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18(KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";
	/**
	 * The three connection-type strings are the only values getConnectionInfo returns.
	 */
	public static final String CONNECTION_TYPE_UNAVAILABLE = "NaN";
	public static final String CONNECTION_TYPE_WIFI = "wifi";
	public static final String CONNECTION_TYPE_3G = "3g";
	
	/**
	 * Owning service; supplies the Context for system services and file output, and receives the
	 * request and response log events from postJSON.
	 */
	private LottoService mParent;
	/**
	 * These stream and connection fields are set by the HttpURLConnection methods and released and
	 * nulled by close(), so they only hold values while a request is running.
	 */
	private BufferedReader mBufferedReader = null;
	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null;
	private HttpURLConnection mConn = null;
	private ByteArrayOutputStream mByteArrayOutputStream = null;
	private BufferedInputStream mBufferedInputStream = null;
	/**
	 * Session cookie captured from the first response that carries set-cookie, as "name=value"
	 * only. Once set, these methods never replace it, and post, get and postMultipart send it on
	 * every request.
	 */
	private String mSessionCookie = null;
	public int mScreenWidth;
	public int mScreenHeight;
	public Bitmap mUnscaledBitmap = null;
	public String mPathToThePhotoFile = "";
	public boolean isLowDensity = false;
	
	
	public NetworkComm(LottoService parent)
	{
		this.mParent = parent;
		
		if(Settings.useLogger)
			Log.w("Lotto:", "NetworkComm new instance is born!");
	}
	
	/**
	 * Counts a network that is still connecting as enabled. It returns false only when there is no
	 * active network, or the active one is neither connected nor connecting.
	 */
	public boolean isInternetEnabled()
	{
        ConnectivityManager conMgr = (ConnectivityManager) this.mParent.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        
        if (netInfo == null || !netInfo.isConnectedOrConnecting())
        	return false;
        return true;
	}
	
	/**
	 * Requires the active network to be fully connected, not just connecting, and then checks the
	 * wifi state before the mobile state. So wifi wins when both are connected, and "NaN" is
	 * returned when neither is in the CONNECTED state.
	 */
	public String getConnectionInfo()
    {
        String conn = CONNECTION_TYPE_UNAVAILABLE;
        
        ConnectivityManager conMgr = (ConnectivityManager) this.mParent.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected())
        {
            ConnectivityManager connMgr = (ConnectivityManager) this.mParent.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo == null || !networkInfo.isConnectedOrConnecting())
                return CONNECTION_TYPE_UNAVAILABLE;

            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The mobile info may be absent, for example on a device with no mobile radio; a null
            // state then never matches CONNECTED.
            NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
            NetworkInfo.State wifiState = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            if (wifiState == NetworkInfo.State.CONNECTED)
                conn = CONNECTION_TYPE_WIFI;
            else if (mobileState == NetworkInfo.State.CONNECTED)
                conn = CONNECTION_TYPE_3G;
        }
        return conn;
    }
	
	
	/**
	 * Walks every interface and each of its addresses in enumeration order and returns the first
	 * non-loopback one. That may be an IPv4 or an IPv6 literal. Returns null when nothing
	 * qualifies or the enumeration throws.
	 */
	public String getLocalIpAddress() 
	{
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    
                    if (!inetAddress.isLoopbackAddress()) 
                        return inetAddress.getHostAddress().toString();
                }
            }
        } catch (Exception ex) {
        	if(Settings.useLogger)
        		Log.w("Lotto:", "NetworkComm ---> getLocalIpAddress() Exception: " + ex.getMessage());
        }
        return null;
    }
	
	/**
	 * Sends a plain GET with a fresh default client and returns the body as lines, each ending in
	 * "\n"; for example a two-line body "a","b" gives "a\nb\n". The status code is not checked, so
	 * an error page's body is returned like any other. On an exception the text read so far is
	 * returned, which is "" if nothing was read.
	 */
	public String getJSON(String url)
	{
		HttpClient httpClient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext(); 
         
        String result = "";
		try 
		{
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet, localContext); 
			
			if(Settings.useLogger)
				Log.w("Lotto:", "getJSON(String url, String json) ---> Response ---> ");

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = "";
			
			while ((line = reader.readLine()) != null)
			    result += line + "\n";
			reader.close();
			
			 
			if(Settings.useLogger)
				Log.w("Lotto:", result);
			
			return result;
		}
		catch(Exception ex)
		{
			if(Settings.useLogger)
				Log.w("Lotto:", ex.getMessage());
		}
		finally
		{
			// Shutting the manager down releases the client's connection on every path, including
			// the early return inside try.
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	/**
	 * Posts the JSON as a UTF-8 body with a fresh default client whose connect and socket timeouts
	 * are 100000 ms. It returns the response lines joined with "\n", or "" after any exception;
	 * the status code is not checked.
	 */
	public String plainPostJSON(String url, String json)
	{
		 HttpClient httpclient = new DefaultHttpClient();
		 HttpParams params = httpclient.getParams();
         HttpConnectionParams.setConnectionTimeout(params, 100000);
         HttpConnectionParams.setSoTimeout(params, 100000);
         
         HttpContext localContext = new BasicHttpContext(); 
         HttpPost httppost = new HttpPost(url);
         httppost.setHeader("Content-type", "application/json");
        
         String result = "";
         
         if(Settings.useLogger)
        	 Log.w("Lotto:", "postJSON(String url, String json) ---> JSON DATA ---> " + json);
         
        try {
                 StringEntity stringEntity = new StringEntity(json, HTTP.UTF_8);
                 stringEntity = new StringEntity(json.toString(), HTTP.UTF_8);
                 httppost.setEntity(stringEntity);
            
                 HttpResponse response = httpclient.execute(httppost, localContext);
                 
                 BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                 
                 int counter = 0;
                 String line = "";
                 while ((line = reader.readLine()) != null)
                 {
                	 counter += 1;
                     result += line + "\n";
                     System.out.println(line);
                     
                     if(Settings.useLogger)
                    	 Log.w("Lotto:", counter + " RESULT ---> " + line);
                 }
                 reader.close();
         }
         catch (Exception ex) 
         {
                 ex.printStackTrace();
                 
                 if(Settings.useLogger)
                	 Log.w("Lotto:", "postJSON(String url, String json) ---> RESULT ---> Exception: " + ex.getMessage());
                
                 // Any partial text read before the failure is discarded, so callers see only a
                 // full body or "".
                 result = "";
         }
         finally
         {
                 httpclient.getConnectionManager().shutdown();
         }
         
         if(Settings.useLogger)
        	 Log.w("Lotto:", "postJSON(String url, String json) ---> RESULT ---> " + result);
        
         return result;
	}
	
	
	
	/**
	 * Form-encoded POST over HttpURLConnection. It returns the body lines concatenated with no
	 * separators, so line breaks are lost. It returns null on any exception, including a status
	 * other than 200 or 302.
	 */
	public StringBuffer post(String url, String data)
	{
		StringBuffer response = new StringBuffer();
		
		try
		{
			byte[] bin = null; 
			
			// A null data string sends no body and no content-length header; the request still
			// goes out as a POST.
			if(data != null)
				bin = data.getBytes(HTTP.UTF_8);
			
			mConn = (HttpURLConnection)new URL(url).openConnection();
			mConn.setRequestMethod("POST");
			mConn.setConnectTimeout(CONNECTION_TIMEOUT);
			mConn.setReadTimeout(CONNECTION_TIMEOUT);
			
			mConn.setDoOutput(true);
			mConn.setRequestProperty("user-agent", USER_AGENT_STRING); 
		    mConn.setRequestProperty("content-type", "application/x-www-form-urlencoded"); 
			
	
			if(mSessionCookie != null)
				mConn.setRequestProperty("cookie", mSessionCookie);
				
		    if(bin != null)
		    {
		    	// Content-length is the byte count of the UTF-8 encoding, not the character count,
		    	// so multi-byte characters are counted correctly.
		    	mConn.setRequestProperty("content-length", "" + bin.length); 
		    	mOutputStream = mConn.getOutputStream();
				mOutputStream.write(bin);
				mOutputStream.flush();
		    }
			
			int rc = mConn.getResponseCode(); 

			// Only 200 and 302 are accepted; any other code becomes an IOException that the catch
			// below turns into a null return.
			if (rc != 200 && rc != 302)
				throw new IOException(mConn.getResponseMessage());
			
			if(mSessionCookie == null)
			{
				// Extract session cookie
				String cookie = mConn.getHeaderField("set-cookie");
	
				if (cookie != null) 
				{
					// Keeps only the part before the first ';', dropping attributes: "SID=abc;
					// Path=/" becomes "SID=abc", and a header with no ';' is kept whole.
					int separator = cookie.indexOf(';');
					mSessionCookie = separator >= 0 ? cookie.substring(0, separator) : cookie;
				}
			}
		    
			// UTF-8 decoding with a 256-character buffer; readLine strips the line terminators,
			// which is why the result has none.
			mBufferedReader = new BufferedReader(new InputStreamReader(mConn.getInputStream(), "UTF-8"), 256);
			String line = ""; 
			
			while ((line = mBufferedReader.readLine()) != null)
				response.append(line);
				
			return response;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			response.append(e.getMessage());
		}
		finally
		{
			// Runs after the return value has been computed, so the returned buffer is complete
			// before the streams are closed and the fields cleared.
			close();
		}
		
		return null;
	}
	
	/**
	 * GET with browser-style headers that follows redirects. Like post, it accepts only 200 or
	 * 302, stores the first session cookie, and returns the body lines joined with no separators.
	 * It returns null on any exception.
	 */
	public StringBuffer get(String url)
	{
		StringBuffer response = new StringBuffer();

		try
		{
			mConn = (HttpURLConnection)new URL(url).openConnection();
			mConn.setRequestMethod("GET");
			mConn.setConnectTimeout(CONNECTION_TIMEOUT);
			mConn.setReadTimeout(CONNECTION_TIMEOUT);
			mConn.setDoOutput(false);
			mConn.setDoInput(true);
			mConn.setInstanceFollowRedirects(true);
			
			
			mConn.setRequestProperty("Http-version", "HTTP/1.1"); 
			mConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"); 
			mConn.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.3"); 
			mConn.setRequestProperty("Accept-Encoding", "identity"); 
			mConn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
			mConn.setRequestProperty("Cache-Control", "no-cache");
			mConn.setRequestProperty("Connection", "keep-alive");
			mConn.setRequestProperty("Host", mConn.getURL().getHost() + (mConn.getURL().getPort() != -1 ? ":" + mConn.getURL().getPort() : ""));
			mConn.setRequestProperty("Pragma", "no-cache");
			mConn.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.22 (KHTML, like Gecko) Chrome/19.0.1049.3 Safari/535.22"); 
			
			if(mSessionCookie != null)
				mConn.setRequestProperty("cookie", mSessionCookie);
			
		    
			int rc = mConn.getResponseCode(); 
			
			if(Settings.useLogger)
				Log.w("Lotto:", "get(String url) ---> getResponseCode(): " + rc);

			
			if (rc != 200 && rc != 302)
				throw new IOException(mConn.getResponseMessage());
			
			if(mSessionCookie == null)
			{
				// Extract session cookie
				String cookie = mConn.getHeaderField("set-cookie");
	
				if (cookie != null) 
				{
					int separator = cookie.indexOf(';');
					mSessionCookie = separator >= 0 ? cookie.substring(0, separator) : cookie;
				}
			}
		    
			mBufferedReader = new BufferedReader(new InputStreamReader(mConn.getInputStream(), "UTF-8"), 256);
			String line = ""; 
			
			while ((line = mBufferedReader.readLine()) != null)
			{
				response.append(line);
			}
		    
				
			if(Settings.useLogger)
				Log.w("Lotto:", "get(String url) ---> response " + response.toString());

			
			return response;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(Settings.useLogger)
				Log.w("Lotto:", "get(String url) ---> Exception " + e.toString());

			response.append(e.getMessage());
		}
		finally
		{
			close();
		}
		
		return null;
	}
	
	
	/**
	 * Closes each resource in its own try block, so one failing close does not stop the others.
	 * The fields are nulled afterwards so the next request starts from a clean state.
	 */
	private void close()
	{
		try
		{
			if (mBufferedReader != null)
				mBufferedReader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (mOutputStream != null)
				mOutputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (mInputStream != null)
				mInputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (mConn != null)
			{
				mConn.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (mByteArrayOutputStream != null)
			{
				mByteArrayOutputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (mBufferedInputStream != null)
			{
				mBufferedInputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		mByteArrayOutputStream = null;
		mBufferedInputStream = null;
		mBufferedReader = null;
		mOutputStream = null;
		mConn = null;
		
		// Finalization and garbage collection are requested after every request, so each call also
		// pays for a collection pass.
		System.runFinalization();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	


	/**
	 * Reads the whole response into memory in chunks of up to 1024 bytes and decodes it into a
	 * Bitmap. It returns null if the connection or read throws, or if BitmapFactory cannot decode
	 * the bytes. The status code is not checked; HttpURLConnection throws from getInputStream for
	 * error statuses, which ends in null.
	 */
	public Bitmap downloadImage(String address) 
	{ 
		try
		{
			mConn = (HttpURLConnection)new URL(address).openConnection();
			
			mConn.setConnectTimeout(CONNECTION_TIMEOUT);
			mConn.setReadTimeout(CONNECTION_TIMEOUT);

			mConn.setRequestMethod("GET");
			mConn.setRequestProperty("user-agent", USER_AGENT_STRING);
			mConn.setRequestProperty("Content-Type", "application/octet-stream");

			mBufferedInputStream = new BufferedInputStream(mConn.getInputStream(), 512);
			mByteArrayOutputStream = new ByteArrayOutputStream();
			
			
		    byte[] bytes      = new byte[1024]; 
		    int numBytesRead; 
		                                
		    for( ; ; ) 
		    {
		        // read returns -1 only at end of stream; a count of 0 or more is copied as-is, so
		        // short reads are handled.
		        if( (numBytesRead = mBufferedInputStream.read( bytes, 0, bytes.length )) != -1 )
		        {
		        	mByteArrayOutputStream.write( bytes, 0, numBytesRead );
		        	mByteArrayOutputStream.flush();
		        } 
		        else 
		        	break;
		    }
		
		    return BitmapFactory.decodeByteArray(mByteArrayOutputStream.toByteArray(), 0, mByteArrayOutputStream.size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		
	    return null;
	}
	
	/**
	 * Writes the bitmap to pathToPhotoFile as JPEG at quality 85, overwriting that file, then
	 * reads it back so the upload carries the compressed bytes. It sends one multipart request
	 * holding every entry of photoParams plus the photo. The returned buffer holds the response
	 * text only when the status is 200; otherwise it is empty, or partly filled if reading failed
	 * midway.
	 */
	public StringBuffer postMultipart(String url, Bitmap photoBmp, String pathToPhotoFile, Hashtable<String, String> photoParams)
	{
		String    BOUNDARY = "=====johndoe=====";
		String    END_BOUNDARY = "\r\n--" + BOUNDARY + "--\r\n";
		StringBuffer  requestBody = new StringBuffer();
		StringBuffer  response = new StringBuffer();
	
		
		File file = new File(pathToPhotoFile);
		
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			photoBmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.close();
	        
	        mInputStream = new FileInputStream(file);
	        byte[] b = new byte[1024];
	        ByteArrayOutputStream bosPhoto = new ByteArrayOutputStream();
	        int bytesRead;
	        
	        while ((bytesRead = mInputStream.read(b)) != -1) 
	        	bosPhoto.write(b, 0, bytesRead);
	        
	        byte[] photoData = bosPhoto.toByteArray();
	        bosPhoto.close();
	        mInputStream.close();
	        
			
			
			mConn = (HttpURLConnection)new URL(url).openConnection();
			mConn.setRequestMethod("POST");
			mConn.setUseCaches(false);
			
			mConn.setDoOutput(true);
			mConn.setDoInput(true);
			
			mConn.setRequestProperty("user-agent", USER_AGENT_STRING);
		    mConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		    mConn.setRequestProperty("Connection", "Keep-Alive");
	
			
			if(mSessionCookie != null)
				mConn.setRequestProperty("cookie", mSessionCookie);
			

		    // The body starts with one opening delimiter, and each text part ends with the next
		    // delimiter. With one entry k=v the text is "--B\r\nContent-Disposition: form-data;
		    // name=\"k\"\r\n\r\nv\r\n--B\r\n", followed by the photo part.
		    requestBody.append("--");
		    requestBody.append(BOUNDARY); 
		    requestBody.append("\r\n"); 

		    // Hashtable enumeration order is not insertion order, so the text parts may reach the
		    // server in any order. Keys and values are written raw, with no escaping of quotes or
		    // line breaks.
		    Enumeration<String> e = photoParams.keys();
		    
		    while(e.hasMoreElements())
		    {
		    	String strKey = e.nextElement();
		    	String value = photoParams.get(strKey);
		    	
		    	
		    	requestBody.append("Content-Disposition: form-data; name=\"");
			    requestBody.append(strKey);
			    requestBody.append("\"\r\n"); 
			    requestBody.append("\r\n"); 
			    requestBody.append(value); 
			    requestBody.append("\r\n"); 
			    requestBody.append("--"); 
			    requestBody.append(BOUNDARY); 
			    requestBody.append("\r\n"); 
		    }
		    
		    
		    // The photo part is always last and is named "photo"; its filename is the last segment
		    // of pathToPhotoFile.
		    requestBody.append("Content-Disposition: form-data; name=\"");
		    requestBody.append("photo");
		    requestBody.append("\"; filename=\"");
		    requestBody.append(file.getName());
		    requestBody.append("\"\r\n");
		    requestBody.append("Content-Type: ");
		    requestBody.append("image/jpg");
		    requestBody.append("\r\n\r\n");
		    
		    
		    String requestStr = requestBody.toString();
		    
		    
		    ByteArrayOutputStream bosPost = new ByteArrayOutputStream();
		   
		    // getBytes() without an argument uses the platform default charset for the headers and
		    // text fields, while the photo bytes are written unchanged.
		    bosPost.write(requestStr.getBytes());
		    bosPost.write(photoData);
		    // The closing delimiter with its trailing "--" follows the photo bytes directly and
		    // ends the multipart body.
		    bosPost.write(END_BOUNDARY.getBytes());
		    
		    byte[] postData = bosPost.toByteArray();
		    bosPost.close();
		    
		  
		    
		    mConn.connect();
		    
		    // The whole body is built in memory first and written in one call, so memory use grows
		    // with the photo size.
		    OutputStream out = mConn.getOutputStream();
		    out.write(postData);
		    out.close();
	
		    int responseCode = mConn.getResponseCode();

		    if(responseCode == 200)
		    {
				mInputStream = mConn.getInputStream();
				
				InputStreamReader isr = new InputStreamReader(mInputStream, HTTP.UTF_8);
				
				int c;
	
		        // Reads one char at a time from a UTF-8 reader, which keeps the response's line
		        // breaks, unlike post and get.
		        while ((c = isr.read()) != -1) 
		            response.append((char)c);
		    }
		    
		    
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		finally
		{
        	close();
        }
		
		
		return response;
	}
	
	/**
	 * Posts the JSON as a UTF-8 body through the client from getNewHttpClient. It returns the
	 * response lines, each ending in "\n", or "" after any exception. Status codes are not
	 * checked.
	 */
	public String postJSON(String url, String json)
	{

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final HttpParams params = new BasicHttpParams();
        ClientConnectionManager mgr = new SingleClientConnManager(params, schemeRegistry);
        
		 HttpClient httpclient = getNewHttpClient();
		 HttpContext localContext = new BasicHttpContext(); 
         HttpPost httppost = new HttpPost(url);
         httppost.setHeader("Content-type", "application/json");
        
         String result = "";
         
         if(Settings.useLogger)
        	 Log.w("Lotto:", "postJSON(String url, String json) ---> JSON DATA ---> " + json);
         
        try {
                 StringEntity stringEntity = new StringEntity(json, HTTP.UTF_8); 
                 stringEntity.setContentEncoding(new BasicHeader( HTTP.CONTENT_TYPE, "application/json")); 
                 httppost.setEntity(stringEntity);
            
                 HttpResponse response = httpclient.execute(httppost, localContext);

                 // The request is logged only after execute returns, so a request that fails to
                 // send is never logged as a request.
                 mParent.writeLogEvent("ApiCallRequest", url, json);
                 
                 BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                 
                 int counter = 0;
                 String line = "";
                 while ((line = reader.readLine()) != null)
                 {
                	 counter += 1;
                     result += line + "\n";
                     System.out.println(line);
                     
                     if(Settings.useLogger)
                    	 Log.w("Lotto:", counter + " SSL RESULT ---> " + line);
                 }
         }
         catch (Exception ex) 
         {
                 ex.printStackTrace();
                 
                 if(Settings.useLogger)
                	 Log.w("Lotto:", "postJSON(String url, String json) ---> Exception ---> " + ex.getMessage());
                 
                 result = "";
         }
         finally
         {
                 httpclient.getConnectionManager().shutdown();
         }
        
         // The response is logged on every path, with "" when an exception occurred.
         mParent.writeLogEvent("ApiCallResponse", url, result);
        
         if(Settings.useLogger)
        	 Log.w("Lotto:", "postJSON(String url, String json) ---> RESULT ---> " + result);
        
         return result;
	}
	
	
	
    /**
     * Builds a client with HTTP/1.1 and UTF-8 content charset, the shared timeouts, and a
     * thread-safe connection manager. http goes over port 80 and https over port 443 through
     * MySSLSocketFactory, which is given an empty keystore created by load(null, null). If any
     * step throws, it falls back to a default client without these settings or the custom factory.
     */
    public HttpClient getNewHttpClient() 
	{
    	DefaultHttpClient client = null;
        
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
            
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
        	client = new DefaultHttpClient();
        }
        
        return client;
    }
	
	
    // SSL socket factory backed by the platform's default trust managers
    public class MySSLSocketFactory extends SSLSocketFactory 
    {

        /**
         * Created when the instance is created; getInstance("TLS") can throw
         * NoSuchAlgorithmException, which is why the constructor declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
        {
            super(truststore);
            
            // Passing null for key managers, trust managers and random source makes JSSE use its
            // defaults for each.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
        {
            // Wraps an already connected socket in TLS, then checks the host name with the
            // superclass's verifier, which throws an IOException if the certificate does not match
            // the host.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException 
        {
            // Returns an unconnected TLS socket; no host name check happens here, only in the
            // layered createSocket above.
            return sslContext.getSocketFactory().createSocket();
        }
    }
	  
  
    /**
     * Downloads a package with a POST, writes it to "app.apk" in the app's files directory, then
     * starts an ACTION_VIEW intent with the package-archive MIME type through BaseActivity. It
     * returns 1 once that activity has been started, and 2 when the response has no entity or any
     * step throws. The HTTP status is not checked, so an error body would also be saved and
     * offered for install.
     */
    public int updateAPK(String apkUrl)
    {
    	 SchemeRegistry schemeRegistry = new SchemeRegistry();
         schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

         final HttpParams params = new BasicHttpParams();
         ClientConnectionManager mgr = new SingleClientConnManager(params, schemeRegistry);
         
		 HttpClient httpclient = getNewHttpClient();
		 HttpContext localContext = new BasicHttpContext(); 
         HttpPost httppost = new HttpPost(apkUrl);
         httppost.setHeader("Content-type", "application/octet-stream");
         
         try
         {
	            HttpResponse response = httpclient.execute(httppost, localContext);
	            HttpEntity entity = response.getEntity();

	            if(entity != null)
             	{
		        	BufferedInputStream bis = new BufferedInputStream(entity.getContent());
		            // The app's own files folder, readable by the installer but writable by no other app.
		            String filePath = "app.apk";
		            BufferedOutputStream bos = null;
		            try
		            {
		            bos = new BufferedOutputStream(mParent.openFileOutput(filePath, Context.MODE_WORLD_READABLE));
		                  
		            // Copies one byte per call; both streams are buffered, so most reads and
		            // writes touch only memory.
		            while(true)
		            {
		                int inByte = bis.read();
		                if(inByte == -1)
		                    break;
		                
		                bos.write(inByte);
		            }
		            
		            }
		            finally
		            {
		            // Closing in finally releases both streams even if the copy throws; the
		            // exception still propagates to the outer catch, which leads to a return of 2.
		            bis.close();
		            if(bos != null)
		                bos.close();
		            }
		            
		            File fileToInstall = mParent.getFileStreamPath(filePath);
		            
		            if(Settings.useLogger)
		            	Log.w("Lotto:", "updateAPK(String apkUrl) ---> fileToInstall: " + fileToInstall.length());

		            
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setDataAndType(Uri.fromFile(fileToInstall), "application/vnd.android.package-archive");
		            
		            // The activity is started through BaseActivity's static accessor, so an
		            // activity must be available there at this point.
		            BaseActivity.getBaseActivity().startActivity(intent);
		            
		            return 1;
		    	}
	            
         }
         catch(Exception ex)
         {
        	 if(Settings.useLogger)
        		 Log.w("Lotto:", "updateAPK(String apkUrl) ---> Exception: " + ex.toString());
         }
         finally
         {
        	 httpclient.getConnectionManager().shutdown();
         }
    
    	return 2;
    }   
	
}
