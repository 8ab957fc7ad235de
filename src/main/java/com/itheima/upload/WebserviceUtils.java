/*
 * Asks a SOAP service whether a code has access, and separately reports device details. Each
 * request runs on its own new thread. A denial stores "0" under "StringKey" in the "info"
 * preferences and shows a dialog that cannot be cancelled. The dialog's button repeats the check
 * with the stored code and starts a two-second timer. When the timer finishes, it dismisses the
 * dialog and shows it again if errorCode is "0". mCode, errorCode and dialog are shared between
 * these paths. The context given to getCode must be an Activity, because pocess casts it to post
 * the dialog onto the UI thread.
 */
package com.itheima.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fs.R;
import com.google.gson.Gson;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * webservice工具类
 *
 */
public class WebserviceUtils
{
	/**
	 * The code from the last getCode call; the dialog button sends it again.
	 */
	private String mCode;
	private MyTimeUtils timeUtils;
	private AlertDialog dialog;
	/**
	 * Set only by pocess, and only to "0" on denial; MyTimeUtils.onFinish reads it.
	 */
	private String errorCode;
	 public SharedPreferences sp;
	
	

	public WebserviceUtils(Context context)
	{
		// Runs 2000 ms in total; the 1000 ms ticks do nothing.
		timeUtils = new MyTimeUtils(2000, 1000, context);
		 sp=context.getSharedPreferences("info", Context.MODE_PRIVATE);
		
	}

	@SuppressLint("NewApi")
	public void getCode(final Context context, String code)
	{
		mCode = code;
		// The blocking SOAP call runs off the calling thread; results arrive only through pocess,
		// and nothing is returned.
		new Thread(new Runnable()
		{

			public void run()
			{

				// 访问过程
				try
				{

					// 指定WebService的命名空间和调用的方法名
					String nameSpace = "http://api.example/";
					String methodName = "AppSumApi";
					String url = "http://service.example/WebService.asmx";
					String soapActioin = "http://api.example/AppSumApi";
					SoapObject rpc = new SoapObject(nameSpace, methodName); // 第二个参数是用来调用方法名

					// 使用json来传数据进服务器

					String source = "{action:CheckAccess,params:{code:" + code + "}}";

					rpc.addProperty("appsumjson", source); // 设置要传入webService的参数，要与WebService中方法的参数一致

					// 生成调用WebService方法的soap请求信息，并指定soap的版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// 设置调用的WebService方法的参数信息
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的WebService
					envelope.dotNet = true;

					// 创建请求对象,请求指定的URL方法名
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.call(soapActioin, envelope); // 调用相应的方法名

					// Only when a response exists is the first body property taken as the JSON
					// reply.
					if (envelope.getResponse() != null)
					{ // 返回的结果
						SoapObject result = (SoapObject) envelope.bodyIn;
						// 分配值
						String json4 = result.getProperty(0).toString();
						// pocess runs on this worker thread, which is why it posts the dialog
						// through runOnUiThread.
						pocess(json4, context);

						Log.e("info", json4);

					}
					else
					{
						System.out.println("服务器可能没有开启！");
					}
				}
				catch (Exception ex)
				{
					// Failures, including a non-numeric access value thrown by pocess, are only
					// printed here.
					System.out.println("异常了333，原因:" + ex.getMessage());
				}

			}
		}).start();

	}

	@SuppressLint("NewApi")
	public void setCode(final Context context, final String id, final String code, final String type, final String modle)
	{
        
		// Same SOAP flow using the DeviceSum action; the reply is logged but never parsed.
		new Thread(new Runnable()
		{

			public void run()
			{

				// 访问过程
				try
				{

					// 指定WebService的命名空间和调用的方法名
					String nameSpace = "http://api.example/";
					String methodName = "AppSumApi";
					String url = "http://service.example/WebService.asmx";
					String soapActioin = "http://api.example/AppSumApi";
					SoapObject rpc = new SoapObject(nameSpace, methodName); // 第二个参数是用来调用方法名

					// 使用json来传数据进服务器

					String source = "{action:DeviceSum,params:{code:" + code + ",device:" + id + ",type:"+type+",model:"+modle+"}}";

					rpc.addProperty("appsumjson", source); // 设置要传入webService的参数，要与WebService中方法的参数一致

					// 生成调用WebService方法的soap请求信息，并指定soap的版本
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// 设置调用的WebService方法的参数信息
					envelope.bodyOut = rpc;
					// 设置是否调用的是.Net开发的WebService
					envelope.dotNet = true;

					// 创建请求对象,请求指定的URL方法名
					HttpTransportSE ht = new HttpTransportSE(url);
					ht.call(soapActioin, envelope); // 调用相应的方法名

					if (envelope.getResponse() != null)
					{ // 返回的结果
						SoapObject result = (SoapObject) envelope.bodyIn;
						// 分配值
						String json4 = result.getProperty(0).toString();

						Log.e("info", json4);

					}
					else
					{
						System.out.println("服务器可能没有开启！");
					}
				}
				catch (Exception ex)
				{
					System.out.println("异常了222，原因:" + ex.getMessage());
				}

			}
		}).start();

	}
	public void pocess(String result, final Context context)
	{
		Gson gson = new Gson();
		// The reply must carry params.access as a numeric string.
		JavaBean fromJson = gson.fromJson(result, JavaBean.class);
		String a = fromJson.getParams().getAccess();
		
		// Zero means denied; any other number means access is allowed.
		if(Integer.parseInt(a) == 0)
		{
			errorCode = "0";
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("StringKey", "0");
			edit.commit();
			// A dismissed dialog stays non-null, so after the first one, pocess never shows
			// another; later re-showing comes only from the timer.
			if(dialog == null)
			{
				((Activity) context).runOnUiThread(new Runnable()
				{

					public void run()
					{
						showMyDialog(context);
						Log.e("info", "show对话框");
					}
				});
			}
			
		}
		
		else
		{
			// Any nonzero access closes an open dialog.
			if(dialog != null)
			{
				dialog.dismiss();
			}
		}
	}
	
	   //弹出对话
			public void showMyDialog(final Context context)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = View.inflate(context, R.layout.alert, null);
				
				builder.setView(view);
				// Not cancellable, so the back key cannot close it; only the button flow or pocess
				// can.
				builder.setCancelable(false);
				Button bt_close_light = (Button) view.findViewById(R.id.bt_closeLight);
				
				// Kept so that pocess and the timer can dismiss it.
				dialog = builder.show();
				
				
				bt_close_light.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						// The repeated check and the timer run concurrently; after two seconds
						// onFinish decides using whatever errorCode then holds.
						getCode(context,mCode);
						timeUtils.start();
						
					}		
				});
				
				
			}
	
	// 2秒后若仍无权限则重新弹出对话框，否则关闭
		
		class MyTimeUtils extends CountDownTimer
		{

			/**
			 * The context used to build the dialog again when it is re-shown.
			 */
			private Context context;
			

			public MyTimeUtils(long millisInFuture, long countDownInterval, Context context)
			{
				super(millisInFuture, countDownInterval);
				this.context = context;
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				

			}

			@Override
			public void onFinish()
			{
				if(errorCode.equals("0"))
				{
					// Dismissing before showing again keeps only one dialog on screen.
					dialog.dismiss();
					showMyDialog(context);
					
				}
				else
				{
					dialog.dismiss();
				}
			}
		}
		
		

}
