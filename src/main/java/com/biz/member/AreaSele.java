/*
 * Shows one editable text field, filled in and titled from the launching intent's extras, and
 * hands the edited text back to the caller. The caller passes "requestcode", "text" and "title".
 * The confirm button copies the text into the shared Gobal.returnstring and finishes with the
 * passed requestcode as the result code, so the caller reads the text from Gobal rather than from
 * a result intent. The back button finishes without setting a result.
 */
package com.biz.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.main.Gobal;
import com.biz.main.R;

public class AreaSele extends Activity{
	Spinner spin0,spin1;
	ProgressDialog pd;
	EditText text;
	TextView bannertitle;
	TextView text0;
	String texttext;
	ImageButton back,used;
	/**
	 * Sent back as the result code, not as a request code, so a caller that switches on result
	 * codes can tell which field was edited.
	 */
	int requestcode;
	
	
	private String[] items0 = {
            "东城区",
            "西城区",
            "崇文区",
            "宣武区",
            "朝阳区",
            "丰台区",
            "门头沟区",
            "房山县",
            "大兴县",
            "顷义县",
            "平谷县",
            "密云县",
            "怀柔县",
            "昌平县",
            "延庆县",
            "通县"
        };
	private String[] items1 = {
			"和平区",
            "河北区",
            "河东区",
            "河西区",
            "南开区",
            "红桥区",
            "东丽区",
            "西青区",
            "津南区",
            "北辰区",
            "塘沽区",
            "汉沽区",
            "大港区",
            "蓟县",
            "宝坻县",
            "武清县",
            "静海县",
            "宁河县"
			
	};
	private String[] items2 = {
			"上海黄浦区",
            "卢湾区",
            "金山区",
            "徐汇区",
            "长宁区",
            "静安区",
            "普陀区",
            "闸北区",
            "虹口区",
            "杨浦区",
            "闵行区",
            "宝山区",
            "嘉定区",
            "浦东新区",
            "松江区",
            "青浦区",
            "南汇区",
            "奉贤区",
            "崇明区"
			
	};
	private String[] items3 = {
			  "渝中区",
              "大渡口区",
              "江北区",
              "沙坪坝区",
              "九龙坡区",
              "南岸区",
              "北碚区",
              "万盛区",
              "双桥区",
              "渝北区",
              "巴南区",
              "万州区",
              "涪陵区",
              "黔江区",
              "长寿区",
              "江津区",
              "永川区",
              "合川区",
              "南川区",
              "綦江县",
              "潼南县",
              "荣昌县",
              "璧山县",
              "大足县",
              "铜梁县",
              "梁平县",
              "城口县",
              "垫江县",
              "武隆县",
              "丰都县",
              "奉节县",
              "开县",
              "云阳县",
              "忠县",
              "巫溪县",
              "巫山县",
              "石柱土家族自治县",
              "秀山土家族苗族自治县",
              "酉阳土家族苗族自治县",
              "彭水苗族土家族自治县"
			
	};
	private String[] items4 = {
			"沈阳市",
            "大连市",
            "鞍山市",
            "抚顺市",
            "本溪市",
            "丹东市",
            "锦州市",
            "葫芦岛市",
            "营口市",
            "盘锦市",
            "阜新市",
            "辽阳市",
            "铁岭市",
            "朝阳市",
            "凌源市",
            "北票市"
			
	};
	private String[] items5 = {
			"长春市",
            "吉林市",
            "四平市",
            "辽源市",
            "通化市",
            "白山市",
            "延边朝鲜族自治州",
            "白城市",
            "松原市",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
			
	};
	private String[] items6 = {
			 "", "", "", "", "", "", "", "", "", "",
			 "", "", "", "", "", "", "", "", "", "",
			 "", "", "", "", "", "", "", "", "", ""
			
	};
	
    

	@Override
	public void onCreate(Bundle savedInstanceState){
						
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modiview);
		
		back=(ImageButton)findViewById(R.id.back);
		used=(ImageButton)findViewById(R.id.used);
		spin0=(Spinner)findViewById(R.id.spin0);
		spin1=(Spinner)findViewById(R.id.spin1);
		bannertitle=(TextView)findViewById(R.id.bannertitle);
		text=(EditText)findViewById(R.id.text);
		text0=(TextView)findViewById(R.id.text0);
		
		// getExtras returns null when the intent carries no extras, so this activity has to be
		// started with extras or the next line throws; a missing "requestcode" reads as 0.
		Bundle GetSend =this.getIntent().getExtras();
		requestcode=GetSend.getInt("requestcode");
		//初始化默认设置
		texttext=GetSend.getString("text");
		text.setText(texttext);		
		String title=GetSend.getString("title");
		bannertitle.setText(title);		
		
		
		
		used.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The text travels through the static Gobal.returnstring, so it is written before
				// finish and the caller's onActivityResult reads it from there.
				Gobal.returnstring=text.getText().toString();
				// Result code 0 is RESULT_CANCELED, so a requestcode of 0 would make a confirmed
				// edit look cancelled to the caller.
				AreaSele.this.setResult(requestcode);
				AreaSele.this.finish();
				
			}
			
			
		});
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// There is no setResult call, so the caller receives RESULT_CANCELED and
				// Gobal.returnstring keeps whatever value it held before.
				AreaSele.this.finish();
			}
			
		});			
		
		
	}
}
