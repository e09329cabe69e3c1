/*
 * Sends HTTP POST requests in three styles and URL-encodes query values. post4 sends name/value
 * pairs as a URL-encoded form through Apache's DefaultHttpClient. post writes a
 * multipart/form-data body by hand, text fields only. postInfo writes a body the caller has
 * already formatted. Only post and encode are static, so the other two need an instance. Each call
 * opens its own connection, and no state is kept between calls.
 */
package com.biz.main;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

//http 请求 类 包含上传 还有post
public class HttpFormUtil {

	
	   /**
	    * Each String[] holds a name at index 0 and a value at index 1; extra elements are ignored.
	    * A status other than 200 returns "". Exceptions return a JSON-like string with state -1,
	    * so a caller reading state sees a failure instead of an exception.
	    */
	   public String post4(String actionUrl,List<String[]> strParams){
	    String strResult = "";   
	    HttpPost httpRequest =new HttpPost(actionUrl);   
	    List <NameValuePair> params=new ArrayList<NameValuePair>();  
	    for (int i = 0; i < strParams.size(); i++) {
			String[] str = strParams.get(i);
	      params.add(new BasicNameValuePair(str[0],str[1]));   
	     Log.v("ic", str[0]+","+str[1]);
		}
	    try   
	     {
	      //发出HTTP request   
	      httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));   
	      //取得HTTP response 
	        DefaultHttpClient httpClient = new DefaultHttpClient();   
	        HttpResponse httpResponse =   httpClient.execute(httpRequest);  
	      //若状态码为200 ok   
	        if(httpResponse.getStatusLine().getStatusCode()==200)   
	        {  
	            //取出回应字串   
	            strResult =EntityUtils.toString(httpResponse.getEntity());   
	            Log.v("TAG", strResult);
	        }         
	     }catch(ClientProtocolException e)   
	     {  
	    	 e.printStackTrace();
	    	 strResult = "{'state':-1,'msg':'请求超时'}";
	     }catch(UnsupportedEncodingException e)   
	     {   
	    	 e.printStackTrace();
	    	 strResult = "{'state':-1,'msg':'请求超时'}";
	     }catch(IOException e)   
	     {   
	    	 e.printStackTrace();
	    	 strResult = "{'state':-1,'msg':'请求超时'}";
	     }   
	    return strResult;  
   }  
	
	/**
	 * Each field is written as "--" plus the boundary, a Content-Disposition header naming the
	 * field, a blank line, the value's UTF-8 bytes and CRLF. Keys go through writeBytes, which
	 * keeps only the low byte of each char, so field names must be ASCII. Any failure is rethrown
	 * wrapped in a RuntimeException.
	 */
	public static String post(String actionUrl, List<String[]> strParams,List<String[]> fileParams) {
		    String enterNewline = "\r\n";// 换行符
			String fix = "--";
			String boundary = "######";// 数据分隔线
			String MULTIPART_FORM_DATA = "multipart/form-data; ";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			/* setRequestProperty */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			/* 设置DataOutputStream */
			con.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// 请求参数部分
			if (strParams != null) {
				for (String[] param : strParams) {
					String key = param[0];
					String value = param[1];
					ds.writeBytes(fix + boundary + enterNewline);
					ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + key + "\"" + enterNewline);
					ds.writeBytes(enterNewline);
					ds.write(value.getBytes("UTF-8"));
					Log.v("IC",value);
					ds.writeBytes(enterNewline);
				}
			}

			// The trailing "--" after the boundary marks the end of the last part. Without it the
			// server can't tell that the body is complete.
			ds.writeBytes(fix + boundary + fix + enterNewline);
			ds.flush();

			/* 取得Response内容 */
			InputStream is = con.getInputStream();
			int ch;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Reads one byte at a time until end of stream (-1). toString then decodes the bytes
			// with the platform default charset, and the result is trimmed.
			while ((ch = is.read()) != -1) {
				b.write(ch);
			}
			ds.close();
			return b.toString().trim();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Form-style encoding: a space becomes "+" and non-ASCII text becomes %-escaped UTF-8 bytes.
	 * UTF-8 support is required of every JVM, so the catch is not reached in practice. A null
	 * argument throws.
	 */
	public static String encode(String url)
	{
		try {
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}
	
	/**
	 * content is written with writeBytes, so it must already be URL-encoded ASCII. readLine drops
	 * line breaks, so a multi-line response comes back joined with no separators. I/O errors reach
	 * the caller as IOException.
	 */
	public String postInfo(String SRC, String content)
			throws MalformedURLException, IOException {
		HttpURLConnection httpconn;
		httpconn = (HttpURLConnection) new java.net.URL(SRC).openConnection();
		httpconn.setDoInput(true);// 打开输入流，以便从服务器获取数据
		httpconn.setDoOutput(true);// 打开输出流，以便向服务器提交数据
		httpconn.setRequestMethod("POST");// 设置以Post方式提交数据
		httpconn.setUseCaches(false); // 使用Post方式不能使用缓存
		httpconn.setInstanceFollowRedirects(true);
		// 设置此HttpURLConnection实例是否应该自动执行HTTP重定向
		httpconn.setRequestProperty("Content-type", "Application/x-www-form-urlencoded");// 设置请求的头
		httpconn.connect();
		DataOutputStream out = new DataOutputStream(httpconn.getOutputStream());
		out.writeBytes(content);
		out.flush();
		out.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpconn.getInputStream()));
		String result = "";
		String line = "";
		while ((line = reader.readLine()) != null) {
			result += line;
		}
		return result;
	}
}
