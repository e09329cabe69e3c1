/*
 * Shows one of two fixed help pages in a WebView, chosen by the type extra sent from BackupCon: 0
 * gives the usage explanation, any other value the privacy and security notes. The banner title is
 * set to match the chosen page, and the back button closes the screen. The loading layout is
 * hidden at start and nothing here shows it again.
 */
package com.biz.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.func.ButtonTouch;

public class BackupConWeb extends Activity {
	
    private String tag = this.getClass().getName();
	ProgressBar loading;
	RelativeLayout loadlayout;
	
	WebView webview;

    String InfoID;
    String url;

    int type;

	@Override
	public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	setContentView(R.layout.backupconwweb);
	
	loadlayout = (RelativeLayout)findViewById(R.id.loadlayout);	
	loadlayout.setVisibility(View.GONE);
	
	TextView bannertitle = (TextView)findViewById(R.id.bannertitle);	
	
	Bundle extr = getIntent().getExtras();
	// getExtras returns null when the intent carries no extras, so this screen must be started
	// with a bundle that holds type.
	type = extr.getInt("type");
	
	ImageButton back = (ImageButton)findViewById(R.id.back);
	webview = (WebView)findViewById(R.id.webinfo);
	webview.getSettings().setJavaScriptEnabled(true);
	String WebString = "";
	String bannert = "";
		if(type == 0){
			WebString = "<html><body><b>通讯录安全备份有什么用？</b>" 
		+ "<p>1、手机不慎丢失，存储在手机中的号码全部丢失，补办SIM卡容易，但是号码却无法找回，好友失去联系……如果你已使用通讯录安全备份过，就可如果以使用“恢复通讯录到手机”的功能来解决；</p>"
	    + "<p>2、买了部新手机，满心欢喜的更换，但是联系人导出和导入很繁琐，花费了您大量的时间。可以先在旧手机上使用“备份手机通讯录到云端”功能，再到新手机使用“恢复通讯录到手机”的功能来解决；</p><br>"
		+ "<b>使用商+通讯录安全备份安全吗，备份的信息会不会泄漏？</b>"
		+ "<p>商+通讯录安全备份在服务器中的用户数据，无论是用户个人资料，还是用户手机上的各种信息都采用加密存储，确保了个人数据的安全。在客户端与服务端通讯时，我们通过数字证书加密通道传输信息，保证信息加密传输。采用专业的数字证书加密，并对网站、手机客户端进行了安全认证。本地备份信息都是加密存储，不用担心卡丢失导致个人信息丢失。</p></body></html>";
		    bannert = "使用说明";	
		}else{
			WebString = "<html><body>为了有效保障您对个人信息享有的合法权利，商+通讯录安全备份就隐私与安全进行如下说明："
		+ "<p><b>1、隐私说明</b><br>"
		+ "通讯录安全备份作为商+的插件功能，使用同步机制及云端存储。备份到云端的数据将与您在商+中的手机帐号关联，我们承诺全力保护用户隐私，不向任何未经用户授权的第三方泄露您的资料信息。</p>"
		+ "<b>2、安全说明</b>"
		+ "<p>商+通讯录安全备份在服务器中的用户数据，无论是用户个人资料，还是用户手机上的各种信息都采用加密存储，确保了个人数据的安全。在客户端与服务端通讯时，我们通过数字证书加密通道传输信息，保证信息加密传输。采用专业的数字证书加密，并对网站、手机客户端进行了安全认证。本地备份信息都是加密存储。"
		+ "</p>"
		+ "</p></body></html>";
		    bannert = "了解隐私安全";		
		}
	bannertitle.setText(bannert);
	    
	    
    // Sets the encoding for pages that declare none; the loadData call below also names UTF-8 in
    // its mime type, which is what governs decoding of this inline HTML.
    webview.getSettings().setDefaultTextEncodingName("utf-8"); 
	webview.getSettings().setJavaScriptEnabled(true);	  
	// The charset goes in the mime type (the last argument only tells base64 from URL-encoded
	// data), so the Chinese text is decoded as UTF-8.
	webview.loadData(WebString, "text/html; charset=utf-8", "utf-8");
		
	
	back.setOnTouchListener(ButtonTouch.buttonOnTouchListener);
	back.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
		BackupConWeb.this.finish();
		}
		});
	}

}
