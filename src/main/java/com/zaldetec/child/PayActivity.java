/*
 * Runs one in-app purchase. onCreate reads the goods kind and pay type from the launching intent
 * and the static selections on PaySelectActivity. It then either loads a QR payment page straight
 * into the WebView or starts a worker thread that calls payV2. payV2 gets order data from guagua,
 * rejects replies with an error prefix, and by m_type hands the data to the Alipay SDK, parses
 * JSON, fetches and scans a text reply, or builds a QR bitmap. Results go as Messages to mHandler
 * on the main thread, which shows a QR image with a price label, loads a QR page, opens DBTWxPay
 * with a URL, or toasts the outcome and finishes. Loaded pages send their HTML back through the
 * local_obj JavaScript bridge, and showSource downloads the QR image and posts it the same way.
 */
package com.zaldetec.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.my.http.httpRead;
import com.my.login.login_save;
import com.my.tool.log.Log;
import com.qrCode.QRCodeUtil;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;
import com.zaldetec.pay.DBTWxPay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
	/**
	 * These fields are filled from intent extras in onCreate and read later by payV2 on the worker
	 * thread and by mHandler on the main thread. Fields that a goods kind does not use stay empty.
	 */
	String m_uid="";
	String m_tjm="";
	String m_fee="";
	String m_qq="";
	String m_peas="";
	/**
	 * The "type" extra overwrites this in onCreate, so the "1" default only survives when onCreate
	 * returns early for a logged-out user.
	 */
	String m_type="1";
	String m_goods="";
	String m_users="";
	String m_num="";
	String m_batchIndex="";

	/**
	 * These are the Message.what codes that payV2, startWXPay and showSource post to mHandler.
	 * Each must stay distinct, because handleMessage dispatches on them alone.
	 */
	private static final int ALI_PAY_FLAG = 1;
	private static final int WX_PAY_FLAG = 2;
	private static final int PEAS_PAY_FLAG = 3;
	private static final int QR_SHOW = 4;
	private static final int QR_BATCH = 5;
	private static final int HFB_PAY = 6;
	private static final int HFB_PAY_QR = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_main);
		
		// Both buttons share quitClick, so either one simply finishes the activity.
		ImageButton back=(ImageButton)findViewById(R.id.imbtn_back);
		Button quit=(Button)findViewById(R.id.button_ok);
		back.setOnClickListener(new quitClick());
		quit.setOnClickListener(new quitClick());
		
		TextView tv_open=(TextView)findViewById(R.id.tv_open);
		// tv_open stays hidden unless a QR page is loaded. At that point it becomes a link that
		// opens the same page.
		tv_open.setVisibility(View.GONE);
		
		// The id becomes a string by concatenation, and "0" counts as logged out. The early return
		// starts no payment and leaves only the back and quit buttons working.
		m_uid=""+login_save.getID(this);
		if(m_uid.equals("0")){
			Util.toastMsg("请先登录",-3000);
			return;
		}

		// getExtras() and the "goods" extra must both be present, or the equals call below throws.
		// Unknown kinds fall to the final else and only toast, so payV2 only ever sees the five
		// kinds handled here.
		m_goods=(String)this.getIntent().getExtras().getString("goods");//取goods参数判断
		m_type=(String)this.getIntent().getExtras().getString("type");//取type参数，1支付宝，3微信
		System.out.println("--------:m_goods="+m_goods+",m_type="+m_type);
		if(m_goods.equals("student")){
			m_tjm=(String)this.getIntent().getExtras().getString("tjm");//得到推荐码
			m_fee=(String)this.getIntent().getExtras().getString("fee");//得到费用
			m_qq=(String)this.getIntent().getExtras().getString("qq");//得到QQ
			
			// Order creation talks to a server, so it runs on a separate thread. thread_pay is
			// used here only as the Runnable.
			new Thread(new thread_pay()).start();
		}else if(m_goods.equals("peas")){
			m_peas=(String)this.getIntent().getExtras().getString("peas");//得到购买豆豆数
			m_fee=(String)this.getIntent().getExtras().getString("fee");//得到费用
			
			new Thread(new thread_pay()).start();
		}else if(m_goods.equals("packaging")){
			// m_pay_sel is static state set by PaySelectActivity. Only 0, 1 and 3 are handled; any
			// other value toasts and starts nothing.
			if(PaySelectActivity.m_pay_sel==0){//豆豆购买
				new Thread(new thread_pay()).start();
			}else if(PaySelectActivity.m_pay_sel==1){
				// Type "4" skips payV2 entirely. The QR page is loaded directly, and showSource
				// later pulls the image out of it.
				if(m_type.equals("4")){
					TextView tip=(TextView)findViewById(R.id.show_role_text);
					tip.setText("正在生成支付二维码,请耐心等待...\n[如果超过1分钟未弹出二维码图片,可退出支付再试!]");
					
					WebView webView=(WebView)findViewById(R.id.wv_webview);
					String scriptName=PaySelectActivity.mScriptName;
					try {
						// The script name goes into a query string, so it is percent-encoded.
						// Every Java runtime must support UTF-8, so the catch, which would keep
						// the raw name, is not reached in practice.
						scriptName = URLEncoder.encode(scriptName, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The remaining parameters are appended without encoding, so they must already
					// be safe inside a query string.
					String url="http://www.shop.example/shop_web/alipay_qr.jsp?pay_uid="+PaySelectActivity.mUid+
							"&pay_aid="+PaySelectActivity.mAdminName+"&pay_scriptName="+scriptName+"&pay_days="+PaySelectActivity.mDayNum+
							"&pay_fee="+PaySelectActivity.mPayMoney+"&pay_type=4&pay_use=2";
					loadWeb(webView,url);
					
					// The link opens the same QR page URL through Util.openURL, outside this
					// WebView.
					tv_open.setVisibility(View.VISIBLE);
					tv_open.setOnClickListener(new openUrlClick(url));
				}else{
					new Thread(new thread_pay()).start();
				}
			}else if(PaySelectActivity.m_pay_sel==3){
				new Thread(new thread_pay()).start();
			}else{
				Util.toastMsg("不支持的支付类型",-3000);
			}
		}else if(m_goods.equals("packagingBatch")){
			m_users=(String)this.getIntent().getExtras().getString("users");
			m_batchIndex=(String)this.getIntent().getExtras().getString("batchIndex");
			m_fee=(String)this.getIntent().getExtras().getString("fee");
			
			// Unlike packaging, a batch with type "4" still goes through payV2 to obtain a pay_no
			// first. Both branches start the same thread and differ only in the tip text;
			// mHandler's QR_BATCH case then loads the QR page.
			if(PaySelectActivity.m_pay_sel==1){
				if(m_type.equals("4")){
					TextView tip=(TextView)findViewById(R.id.show_role_text);
					tip.setText("正在生成支付二维码,请耐心等待...\n[如果超过1分钟未弹出二维码图片,可退出支付再试!]");
					
					new Thread(new thread_pay()).start();
				}else{
					new Thread(new thread_pay()).start();
				}
			}else if(PaySelectActivity.m_pay_sel==3){
				new Thread(new thread_pay()).start();
			}else{
				Util.toastMsg("不支持的支付类型",-3000);
			}
		}else if(m_goods.equals("packagingAgent")){
			// This mirrors packaging, but the QR URL carries num and batchIndex instead of a day
			// count, and uses pay_use=5.
			m_num=(String)this.getIntent().getExtras().getString("num");
			m_batchIndex=(String)this.getIntent().getExtras().getString("batchIndex");
			m_fee=(String)this.getIntent().getExtras().getString("fee");
			
			if(PaySelectActivity.m_pay_sel==1){
				if(m_type.equals("4")){
					TextView tip=(TextView)findViewById(R.id.show_role_text);
					tip.setText("正在生成支付二维码,请耐心等待...\n[如果超过1分钟未弹出二维码图片,可退出支付再试!]");
					
					WebView webView=(WebView)findViewById(R.id.wv_webview);
					String scriptName=PaySelectActivity.mScriptName;
					try {
						scriptName = URLEncoder.encode(scriptName, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url="http://www.shop.example/shop_web/alipay_qr.jsp?pay_uid="+PaySelectActivity.mUid+
							"&pay_aid="+PaySelectActivity.mAdminName+"&pay_scriptName="+scriptName+
							"&pay_num="+m_num+"&pay_batchIndex="+m_batchIndex+
							"&pay_fee="+m_fee+"&pay_type=4&pay_use=5";
					loadWeb(webView,url);
					
					tv_open.setVisibility(View.VISIBLE);
					tv_open.setOnClickListener(new openUrlClick(url));
				}else{
					new Thread(new thread_pay()).start();
				}
			}else if(PaySelectActivity.m_pay_sel==3){
				new Thread(new thread_pay()).start();
			}else{
				Util.toastMsg("不支持的支付类型",-3000);
			}
		}else{
			Util.toastMsg("未知的商品购买!",-3000);
		}
	}

	/**
	 * Configures the WebView for a QR page and registers InJavaScriptLocalObj as window.local_obj
	 * before loading the URL. It then installs a client that routes links and sends each finished
	 * page's HTML to showSource.
	 */
	public void loadWeb(WebView webView,String url){
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().supportMultipleWindows();
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
		webView.getSettings().setUseWideViewPort(true);  
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// The name "local_obj" must match the one used by the script injected in onPageFinished.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webView.getSettings().setSupportZoom(true);
		//获取触摸焦点  
		webView.requestFocus();
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		// Loading is asynchronous, so a client set right after loadUrl still receives this page's
		// callbacks.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
	        //低版本回调方法
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				// This overload is used on older platform versions. Listed app schemes go to the
				// system as ACTION_VIEW intents, and a link no app can open is swallowed by the
				// catch. Other non-http(s) links are dropped, and http(s) links reload in this
				// same WebView. Every path except a null URL returns true.
				if( url == null ) return false;
			    try {
			        if(url.startsWith("weixin://") //微信
			        		|| url.startsWith("alipays://") //支付宝
			                || url.startsWith("mailto://") 
			                || url.startsWith("tel://")
			                //其他自定义的scheme
			                || url.startsWith("dianping://")
			                ) { 
			            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            startActivity(intent);
			            return true;
			        }
			    } catch (Exception e) { //无法打开该scheme时拦截链接，不跳转
			        return true;
			    }
			    if(!isWebUrl(url)) return true;
			    wv.loadUrl(url);   
			    return true;
			}
			
			@Override
	        //高版本回调方法
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Same routing as the older overload, with the URL taken from the request. Any
				// change must be made in both overloads.
				String url = request.getUrl().toString();
			    if( url == null ) return false;

			    try {
			        if(url.startsWith("weixin://") //微信
			        		|| url.startsWith("alipays://") //支付宝
			                || url.startsWith("mailto://") 
			                || url.startsWith("tel://")
			                //其他自定义的scheme
			                || url.startsWith("dianping://")
			                ) { 
			            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            PayActivity.this.startActivity(intent);
			            return true;
			        }
			    } catch (Exception e) { //无法打开该scheme时拦截链接，不跳转
			        return true;
			    }
			    if(!isWebUrl(url)) return true;
		       	view.loadUrl(url); 	    
			    return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs after every page load and passes the page's inner HTML, wrapped in
				// head tags, to showSource. showSource returns early for pages without a qrImgUrl
				// field.
				super.onPageFinished(view, url);
				//调用js方法，获取html代码
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
						+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
		});
	}

	private static boolean isWebUrl(String url){
		// The scheme is compared case-insensitively, so "HTTPS:" passes. A string with no scheme
		// gives null, which fails both comparisons and returns false.
		String scheme=Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	final class InJavaScriptLocalObj {
		  @JavascriptInterface
		  public void showSource(String html) {
		   System.out.println("------------html="+html);
		   if(html.indexOf("qrImgUrl")==-1)return;
		   //从页面中取出二维码图片地址
		   int n1=html.indexOf("name=\"qrImgUrl\"");
		   int n2=html.indexOf("value=\"",n1); 
		   int n3=html.indexOf("\"",n2+7);
		   if(n1==-1 || n2==-1 || n3==-1)return;
		   String imgUrl=html.substring(n2+7,n3);
		   System.out.println("======:"+imgUrl);
		   // Only http or https addresses are downloaded.
		   if(!isWebUrl(imgUrl))return;
		   
		   Bitmap qrBM=null;
		   try {
			   URL picUrl = new URL(imgUrl);
			   // If an IOException occurs or decoding yields null, the message is still sent with
			   // a null bitmap. The QR view then becomes visible but empty.
			   qrBM=BitmapFactory.decodeStream(picUrl.openStream());  
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
		   Message msg = new Message();
		   msg.what = QR_SHOW;
		   msg.obj = qrBM;
		   mHandler.sendMessage(msg);	   
		  }
		}
	
	/**
	 * Keeps the URL given at construction, so tv_open reopens exactly that QR page.
	 */
	class openUrlClick implements View.OnClickListener{
		String mUrl="";
		openUrlClick(String url){
			mUrl=url;
		}

		@Override
		public void onClick(View view) {
			Util.openURL(view.getContext(),mUrl);
		}	
	}
	
	class quitClick implements View.OnClickListener{
		@Override
		public void onClick(View view){
	    	PayActivity.this.finish();
		}
	}

	/**
	 * 向服务器获取订单信息并按支付类型发起支付
	 */
	public void payV2() {
		System.out.println("-------------:"+PaySelectActivity.mUid+","+PaySelectActivity.mAdminName+","+
				PaySelectActivity.mScriptName+","+PaySelectActivity.mDayNum+","+PaySelectActivity.mPayMoney+","+
				PaySelectActivity.m_pay_sel);

		// Stays empty only for goods kinds not listed below, and onCreate never starts this thread
		// for those.
		String orderInfo="";
		
		// The reply string is read below according to m_type. It is first checked for error
		// prefixes, then parsed as JSON for types 3 to 6, fetched as a URL for 8 and 9, or passed
		// to Alipay otherwise.
		guagua gg=new guagua();
		if(m_goods.equals("student")){
			orderInfo=gg.payStudentCost(m_uid,m_tjm,m_fee,m_qq,m_type);
		}else if(m_goods.equals("peas") ){
			orderInfo=gg.payPeasCost(m_uid,m_peas,m_fee,m_type);
		}else if(m_goods.equals("packaging") ){
			orderInfo=gg.payPackagingCost(PaySelectActivity.mUid,PaySelectActivity.mAdminName,PaySelectActivity.mScriptName,
					PaySelectActivity.mDayNum,PaySelectActivity.mPayMoney,m_type);
			// For peas-paid packaging the reply is itself the outcome, so it is posted before the
			// error-prefix checks. mHandler treats a 错误 prefix as failure.
			if(PaySelectActivity.m_pay_sel==0){
				 Message msg = new Message();
	             msg.what = PEAS_PAY_FLAG;
	             msg.obj = orderInfo;
	             mHandler.sendMessage(msg);
	             return;
			}
		}else if(m_goods.equals("packagingBatch") ){
			orderInfo=gg.payPackagingBatch(PaySelectActivity.mUid,PaySelectActivity.mAdminName,PaySelectActivity.mScriptName,
					m_users,m_fee,m_batchIndex,m_type);
		}else if(m_goods.equals("packagingAgent") ){
			orderInfo=gg.payPackagingAgent(PaySelectActivity.mUid,PaySelectActivity.mAdminName,PaySelectActivity.mScriptName,
					m_num,m_fee,m_batchIndex,m_type);
		}
		System.out.println("-----------orderInfo:"+orderInfo);
		// These checks run before any type-specific handling, so an error reply never reaches the
		// JSON parser or the payment SDK.
		if(orderInfo.startsWith("ERR")){
			Util.toastMsg("服务器验证错误:"+orderInfo,-8000);
			return;
		}
		if(orderInfo.startsWith("错误")){
			Util.toastMsg("服务器验证"+orderInfo,-8000);
			return;
		}
		// The JSON goes to startWXPay, which posts its mweb_url.
		if(m_type.equals("3")){//微信
			try {
				JSONObject jsonObj=new JSONObject(orderInfo);
				startWXPay(jsonObj);
				return;
			} catch (JSONException e) {
				Util.toastMsg("微信支付无法获取支付参数,请及时联系管理!",-5000);
				e.printStackTrace();
				return;
			}
		}else if(m_type.equals("4") && m_goods.equals("packagingBatch")){//批量支付生成二维码
			try {
				JSONObject jsonObj=new JSONObject(orderInfo);
				String payNo=jsonObj.getString("pay_no");
				Message msg = new Message();
		        msg.what = QR_BATCH;
		        msg.obj = payNo;
		        mHandler.sendMessage(msg);
				return;
			} catch (JSONException e) {
				Util.toastMsg("批量支付无法获取支付参数,请及时联系管理!",-5000);
				e.printStackTrace();
				return;
			}
		}else if( m_type.equals("5") || m_type.equals("6")){//微信生成二维码
			try {
				JSONObject jsonObj=new JSONObject(orderInfo);
				String codeQr=jsonObj.getString("code_url");
				// code_url is rendered as an 800 by 800 QR bitmap here on the worker thread, then
				// posted as a finished image.
				Bitmap qrBM=QRCodeUtil.createQRCodeBitmap(codeQr,800,800, "UTF-8", "H", "1",-16777216, -1);
				Message msg = new Message();
		        msg.what = QR_SHOW;
		        msg.obj = qrBM;
		        mHandler.sendMessage(msg);
				return;
			} catch (JSONException e) {
				Util.toastMsg("微信支付无法获取支付参数,请及时联系管理!",-5000);
				e.printStackTrace();
				return;
			}
		}else if(m_type.equals("8")){//汇付宝H5支付
			// For types 8 and 9, orderInfo is a URL. Its reply is fetched and scanned as plain
			// text, not parsed as XML.
			String str =httpRead.readHttp(orderInfo);
			Log.writePrompt("------汇付宝支付返回:"+str);
			int n1 = str.indexOf("<ret_msg>");
			int n2 = str.indexOf("</ret_msg>");
			int n3 = str.indexOf("[CDATA[");
			// n4 searches from n3, so it finds the ]] closing that section; if n3 is -1, the check
			// below rejects it. For example, with a reply like
			// <ret_msg>成功</ret_msg>...[CDATA[abc]]..., ret_msg is 成功 and the extracted address is
			// abc, since [CDATA[ is 7 characters long.
			int n4 = str.indexOf("]]", n3);
			System.out.println("--------:n3="+n3+",n4="+n4);
			if(n1==-1 || n2==-1){
				Util.toastMsg("错误:从服务器获取订单信息错误1",-3000);
				return;
			}
			String ret_msg=str.substring(n1+"<ret_msg>".length(),n2);
			System.out.println("------汇付宝返回状态:"+ret_msg);
			// Success is judged only by 成功 appearing inside ret_msg. Any other text is shown to
			// the user.
			if(ret_msg.indexOf("成功")==-1){
				Util.toastMsg("服务器获取订单错误:"+ret_msg,-3000);
				return;
			}
			if(n3==-1 || n4==-1){
				Util.toastMsg("错误:从服务器获取订单信息错误2",-3000);
				return;
			}
			String url=str.substring(n3+"[CDATA[".length(),n4);
			System.out.println("------支付URL:"+url);
			Message msg = new Message();
	        msg.what = HFB_PAY;
	        msg.obj = url;
	        mHandler.sendMessage(msg);
	        return;
		}else if(m_type.equals("9")){//汇付宝二维码支付
			// Parsing is identical to type 8, and only the message code differs. The address
			// becomes a QR code instead of being opened in DBTWxPay.
			String str =httpRead.readHttp(orderInfo);
			Log.writePrompt("------汇付宝二维码返回:"+str);
			int n1 = str.indexOf("<ret_msg>");
			int n2 = str.indexOf("</ret_msg>");
			int n3 = str.indexOf("[CDATA[");
			int n4 = str.indexOf("]]", n3);
			System.out.println("--------:n3="+n3+",n4="+n4);
			if(n1==-1 || n2==-1){
				Util.toastMsg("错误:从服务器获取订单信息错误1",-3000);
				return;
			}
			String ret_msg=str.substring(n1+"<ret_msg>".length(),n2);
			System.out.println("------汇付宝返回状态:"+ret_msg);
			if(ret_msg.indexOf("成功")==-1){
				Util.toastMsg("服务器获取订单错误:"+ret_msg,-3000);
				return;
			}
			if(n3==-1 || n4==-1){
				Util.toastMsg("错误:从服务器获取订单信息错误2",-3000);
				return;
			}
			String url=str.substring(n3+"[CDATA[".length(),n4);
			System.out.println("------支付URL:"+url);
			Message msg = new Message();
	        msg.what = HFB_PAY_QR;
	        msg.obj = url;
	        mHandler.sendMessage(msg);
	        return;
		}
		//支付宝支付
		PayTask alipay = new PayTask(PayActivity.this);
		Map<String, String> result = alipay.payV2(orderInfo, true);
		System.out.println("-------------支付返回:"+result.toString());
		
		Message msg = new Message();
        msg.what = ALI_PAY_FLAG;
        msg.obj = result;
        mHandler.sendMessage(msg);
        
	}
	
	/**
	 * This extends Thread, but onCreate only wraps it in another Thread, so run just calls payV2
	 * on that worker.
	 */
	private final class thread_pay extends Thread {
		public void run() {
			payV2();
        }
    }
	
	/**
	 * It is created during field initialisation on the thread that builds the activity, so the
	 * no-argument constructor binds it to the main Looper. Posts from worker or bridge threads are
	 * therefore handled where views may be touched.
	 */
	private Handler mHandler=new Handler(){ 
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {  
            if(msg.what==ALI_PAY_FLAG){
				// PayResult unpacks the SDK's result map. Any status other than 9000 is reported
				// as failure.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                	Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                	Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                // Both outcomes call login_tokey.login with 1000 and then close this screen.
                login_tokey.login(PayActivity.this, 1000);
                PayActivity.this.finish();
            }else if(msg.what==PEAS_PAY_FLAG){
    			// This is the reply from payPackagingCost that was posted unchecked in payV2.
    			String fh=(String)msg.obj;
    			if(fh.startsWith("错误"))
    				Toast.makeText(PayActivity.this, "支付失败,"+fh, Toast.LENGTH_SHORT).show();
    			else
    				Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
    			
    	        login_tokey.login(PayActivity.this, 1000);
                PayActivity.this.finish();
            }else if(msg.what == WX_PAY_FLAG){
            	// WX_PAY_FLAG and HFB_PAY both pass the URL to DBTWxPay under the "url" extra and
            	// then finish this activity.
            	Intent intent=new Intent(PayActivity.this,DBTWxPay.class);
                intent.putExtra("url",(String)msg.obj);
                startActivity(intent);
                
            	PayActivity.this.finish();
            }else if(msg.what == QR_SHOW){
            	// Hiding the progress bar and setting the label are what replace the "generating
            	// QR" tip.
            	ProgressBar pbar=(ProgressBar)findViewById(R.id.role_pro_bar);
	    	    pbar.setVisibility(View.GONE);//不可见

	    	    TextView ll=(TextView) findViewById(R.id.show_role_text);
	    	    if(m_goods.equals("packagingAgent")){
	    	    	// m_fee must hold a decimal integer, or new Integer throws
	    	    	// NumberFormatException. Util.peasToMoney converts it for display.
	    	    	ll.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(m_fee).intValue())+"元,购买:"+
    	    				m_num+"个优惠码!");
	    	    }else if(m_goods.equals("packagingBatch")){
	    	    	m_users=m_users.replace("\r\n", "\n");
	    	    	String[] useAids=m_users.split("\n");
			   		int buyNum=0;
			    	for(int i=0;i<useAids.length;i++){
			    		if(useAids[i].length()<6 || useAids[i].length()>=36)
			    			continue;
			    		buyNum++;
			    	}
			    	ll.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(m_fee).intValue())+"元,充值:"+
			    				buyNum+"个账号!");
	    	    }else{
	    	    	// Plain packaging shows PaySelectActivity.mPayMoney, while the other kinds
	    	    	// show m_fee. Both labels take the day count from mDayNum.
	    	    	ll.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(m_goods.equals("packaging")?PaySelectActivity.mPayMoney:m_fee).intValue())+"元,购买:"+
	   			    		 PaySelectActivity.mDayNum+"天脚本!");
	    	    }
	    	    
            	ImageView qrView=(ImageView)findViewById(R.id.iv_qr);
			   	qrView.setVisibility(ImageView.VISIBLE);
			   	// The bitmap is null when showSource could not fetch or decode the image.
			   	Bitmap qrBM=(Bitmap)msg.obj;
			   	qrView.setImageBitmap(qrBM);
            }else if(msg.what == QR_BATCH){
            	String payNo=(String)msg.obj;
            	System.out.println("-------------:payNo="+payNo+",fee="+m_fee+",uid="+
            				PaySelectActivity.mUid+",aid="+PaySelectActivity.mAdminName);
            	
            	WebView webView=(WebView)findViewById(R.id.wv_webview);
            	String scriptName=PaySelectActivity.mScriptName;
            	try {
					scriptName = URLEncoder.encode(scriptName, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
            	// This is the same QR page as the direct type-4 flows, identified by the server's
            	// pay_no and pay_use=4. Once it loads, showSource posts the image as QR_SHOW.
            	String url="http://www.shop.example/shop_web/alipay_qr.jsp?pay_uid="+PaySelectActivity.mUid+
            			"&pay_aid="+PaySelectActivity.mAdminName+"&pay_scriptName="+scriptName+
            			"&pay_no="+payNo+"&pay_fee="+m_fee+"&pay_type=4&pay_use=4";
            	loadWeb(webView,url);
				
            	TextView tv_open=(TextView)findViewById(R.id.tv_open);
            	tv_open.setVisibility(View.VISIBLE);
				tv_open.setOnClickListener(new openUrlClick(url));
            }else if(msg.what == HFB_PAY){
            	Intent intent=new Intent(PayActivity.this,DBTWxPay.class);
                intent.putExtra("url",(String)msg.obj);
                startActivity(intent);
                
            	PayActivity.this.finish();
            }else if(msg.what == HFB_PAY_QR){
            	String code_url=(String)msg.obj;
            	// Here the bitmap is built on the main thread, whereas the type 5 and 6 path
            	// builds it in payV2.
            	Bitmap qrBM=QRCodeUtil.createQRCodeBitmap(code_url,800,800, "UTF-8", "H", "1",-16777216, -1);
            	ProgressBar pbar=(ProgressBar)findViewById(R.id.role_pro_bar);
	    	    pbar.setVisibility(View.GONE);//不可见
	    	    
	    	    TextView ll=(TextView) findViewById(R.id.show_role_text);
	    	    // This label logic duplicates QR_SHOW's, so any change must be made in both
	    	    // places.
	    	    if(m_goods.equals("packagingAgent")){
	    	    	ll.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(m_fee).intValue())+"元,购买:"+
    	    				m_num+"个优惠码!");
	    	    }else if(m_goods.equals("packagingBatch")){
	    	    	m_users=m_users.replace("\r\n", "\n");
	    	    	String[] useAids=m_users.split("\n");
			   		int buyNum=0;
			    	for(int i=0;i<useAids.length;i++){
			    		if(useAids[i].length()<6 || useAids[i].length()>=36)
			    			continue;
			    		buyNum++;
			    	}
			    	ll.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(m_fee).intValue())+"元,充值:"+
			    				buyNum+"个账号!");
	    	    }else{
	    	    	ll.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(m_goods.equals("packaging")?PaySelectActivity.mPayMoney:m_fee).intValue())+"元,购买:"+
	   			    		 PaySelectActivity.mDayNum+"天脚本!");
	    	    }
	    	    
            	ImageView qrView=(ImageView)findViewById(R.id.iv_qr);
			   	qrView.setVisibility(View.VISIBLE);
			   	qrView.setImageBitmap(qrBM);
	   	    }
        } 
    }; 
    
    /**
     * payV2 calls this on the worker thread. A non-empty mweb_url is posted as WX_PAY_FLAG, and an
     * empty one toasts through runOnUiThread. A missing key lands in the catch and ends with only
     * a stack trace.
     */
    void startWXPay(JSONObject jsonObj) {
    	if(jsonObj==null){
			Toast.makeText(this, "微信支付无法获取支付参数,请及时联系管理!", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			String url=jsonObj.getString("mweb_url");
			System.out.println("----------url:"+url);
			if(url!=null && url.length()>0){
				Message msg = new Message();
                msg.what = WX_PAY_FLAG;
                msg.obj = url;
                mHandler.sendMessage(msg);
			}else{
				//在支付线程中调用，提示需在主线程显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PayActivity.this,"微信支付系统故障,请及时联系管理!", Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}

}
