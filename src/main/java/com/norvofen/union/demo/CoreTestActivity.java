/*
 * Demo activity that initializes the SDK in onCreate and lays out four buttons that call its
 * login, pay, init-log and quit entry points. The init-log button uses the counter i as the log
 * type.
 */
package com.norvofen.union.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;

/**
 * 继承com.norvofen.union.GameMainActivity
 */
public class CoreTestActivity extends GameMainActivity {
	
	/**
	 * The next init-log type to send; it starts at 1 and stops growing at 8.
	 */
	public int i = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化
		NorvofenUnity.init(this, true, true, "");
		// Runs after the SDK init call, so no button exists before init has been called.
		initView();
	}

	public void initView(){
		LinearLayout linearLayout = new LinearLayout(this);
		setContentView(linearLayout);
		
		Button btn_login = new Button(this);
		btn_login.setText("登录");
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//lt登录
			    NorvofenUnity.login();
			}
		});
		
		Button btn_pay = new Button(this);
		btn_pay.setText("计费");
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    	//lt计费
				String json = "{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, "
					+ "LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, RoleName=游戏角色名, "
					+ "LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, AppName=应用名称, "
					+ "ProductName=商品名称, AppExt1=备注1}";
			    
				NorvofenUnity.pay(json);
			}
		});
		
		Button btn_test = new Button(this);
		btn_test.setText("333333333");
		btn_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    
			    // i increments only in the else branch, so clicks send types "1" through "7",
			    // after which i is 8 and each later click only shows the toast.
			    if(i > 7){
				Toast.makeText(CoreTestActivity.this, "呵呵哒", Toast.LENGTH_SHORT).show();
				
			    }else{
				//初始化bi统计
				NorvofenUnity.addInitLog(CoreTestActivity.this, i+"");
				i++;
			    }
			}
		});
		
		Button btn_quit = new Button(this);
		btn_quit.setText("退出");
		btn_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    //退出/切换
				NorvofenUnity.quit();
			}
		});
		
		// Buttons appear in the order they are added.
		linearLayout.addView(btn_login);
		linearLayout.addView(btn_pay);
		linearLayout.addView(btn_test);
		linearLayout.addView(btn_quit);
	}
}
