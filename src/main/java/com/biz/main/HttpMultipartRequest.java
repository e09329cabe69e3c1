package com.biz.main;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

//multipart/form-data 上传 类 字段 {name,value} 文件 {field,fileName,contentType,localPath}
public class HttpMultipartRequest {
	private String url;
	private List<String[]> stringParams;
	private List<String[]> fileParams;
	private String boundary = "----bizplus" + System.currentTimeMillis();

	public HttpMultipartRequest(String url, List<String[]> stringParams, List<String[]> fileParams) {
		this.url = url;
		this.stringParams = stringParams;
		this.fileParams = fileParams;
	}

	public String sendPost() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10 * 1000);
		con.setReadTimeout(20 * 1000);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		if (stringParams != null) {
			for (String[] p : stringParams) {
				ds.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n").getBytes("UTF-8"));
				ds.write(p[1].getBytes("UTF-8"));
				ds.write("\r\n".getBytes("UTF-8"));
			}
		}
		if (fileParams != null) {
			for (String[] f : fileParams) {
				if (f[3].equals("")) {
					continue;
				}
				ds.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + f[1]
						+ "\"\r\nContent-Type: " + f[2] + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(f[3]);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					ds.write(buf, 0, n);
				}
				in.close();
				ds.write("\r\n".getBytes("UTF-8"));
			}
		}
		ds.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ds.flush();
		ds.close();
		return SrvConn.read(con.getInputStream());
	}
}
