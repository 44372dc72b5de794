/*
 * Builds the share screen from the R.xml.share_list_add item list and finishes OAuth binding when
 * the authorization callback reopens this activity. onCreate creates the signpost consumer and
 * provider and the static Tencent OAuth objects, then hands all of them to ShareAdapater.
 * onNewIntent passes the callback Uri to RetrieveAccessTokenThread, whose "flag" query parameter
 * picks the branch. The SHARE_TYPE_WEIBO_SINA branch exchanges the verifier on that thread and
 * posts to handle. The SHARE_TYPE_WEIBO_TENCENT branch stores token and verifier on oauthTencent
 * and posts to handleTencent, which does the exchange. Each success path saves an AccessInfo
 * through ShareHelper.oAuthCertificate and refreshes the adapter.
 */
package com.galvovex.reader.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.adapter.ShareAdapater;
import com.galvovex.reader.bean.AccessInfo;
import com.galvovex.reader.bean.IntentObject;
import com.galvovex.reader.common.PropertiesUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.ShareHelper;
import com.galvovex.reader.common.XmlParseUtils;
import com.mobclick.android.MobclickAgent;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

/**
 * 分享类
 * 
 */
public class ShareListActivity extends BaseActivity{ 
	/**
	 * Raw item maps from the XML; getIntentList reads their title, icon, layout and name keys
	 * without checking they exist.
	 */
	private ArrayList<HashMap<String, String>> itemList = null;
	private ListView listView; 
	private ShareAdapater adapter = null;
	private ProgressDialog dialog = null;
	
	/**
	 * The adapter, RetrieveAccessTokenThread and handle all use these same two instances, so they
	 * must stay the same objects between the authorize step and the callback.
	 */
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;
	
	//用于接收登录中间结果
	public static OAuth oauthTencent;
	//登录的对象
	public static OAuthClient authTencent;
	
	 @Override	 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.sharelist,R.layout.title_contain_back_progress);	
		initTitleView(getString(R.string.more_share));		
		
		instance = this; 
		mContext = getApplicationContext();         //获得application对象
		
		listView = (ListView) findViewById(R.id.share_content);
		
		dialog = new ProgressDialog(instance);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		
		itemList = XmlParseUtils.getList(mContext,R.xml.share_list_add,"item");		
					
		// Consumer key and secret come from PropertiesUtils config entries.
		httpOauthConsumer = new CommonsHttpOAuthConsumer(PropertiesUtils.getConfig("app_sina_consumer_key"),PropertiesUtils.getConfig("app_sina_consumer_secret"));
		httpOauthprovider = new DefaultOAuthProvider("http://api.t.sina.com.cn/oauth/request_token",
						"http://api.t.sina.com.cn/oauth/access_token","http://api.t.sina.com.cn/oauth/authorize");
		
		//腾讯微博
		oauthTencent = new OAuth(PropertiesUtils.getConfig("app_tencent_consumer_key"), PropertiesUtils.getConfig("app_tencent_consumer_secret"));
		authTencent = new OAuthClient();		

		// The adapter receives the prebuilt intents plus both OAuth object sets, so the OAuth
		// objects must be created before this line.
		adapter = new ShareAdapater(instance,getIntentList(itemList),httpOauthConsumer,httpOauthprovider,dialog);	
		adapter.intTencentInfo(oauthTencent,authTencent);
		listView.setAdapter(adapter); 
	 
	}
	 
     @Override  
     protected void onPause() {  
         super.onPause();  
         MobclickAgent.onPause(this);
     }  
	
	/**
	 * 取得IntentList以绑定MoreListView
	 */
	private ArrayList<IntentObject> getIntentList(ArrayList<HashMap<String, String>> itemsList){
		ArrayList<IntentObject> intentList = new ArrayList<IntentObject>();
		int itemSize = 0;	
		// A null list gives itemSize 0, so the method returns an empty list.
		if (itemsList!=null){
			itemSize = itemsList.size();
		}
		
		for(int i=0;i<itemSize;i++){
			HashMap<String, String> thisMap = itemsList.get(i);
			// Null maps are skipped and produce no row.
			if (thisMap != null){
				// The title key holds a string resource name that InfoHelper resolves to an ID;
				// the same text is used as both title and description.
				String title = getString(InfoHelper.getStringID(mContext, thisMap.get("title").toString()));
				
				IntentObject intentObj = new IntentObject();			
				intentObj.resID = InfoHelper.getResID(mContext, thisMap.get("icon").toString());
				intentObj.layoutID = InfoHelper.getLayoutID(mContext, thisMap.get("layout").toString());
				intentObj.title = title;
				intentObj.description = title;
				intentObj.name = thisMap.get("name").toString();
				Intent intent;
				// A "uri" key wins over "activity": an item with both gets an ACTION_VIEW intent
				// and its activity is ignored.
				if (thisMap.containsKey("uri")){
					intentObj.intent = new Intent(Intent.ACTION_VIEW,Uri.parse(thisMap.get("uri").toString()));					
				}	else if (thisMap.containsKey("activity")){
					try {
							// The activity key holds a fully qualified class name loaded by
							// reflection.
							intent = new Intent(this,Class.forName(thisMap.get("activity").toString()));
							if (thisMap.containsKey("param")){
								Bundle bundle = new Bundle();
								// The param string is split by ReaderHelper.getParamMap, and each
								// pair becomes a string extra on the intent.
								Iterator iter = ReaderHelper.getParamMap(thisMap.get("param").toString()).entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									String key = entry.getKey().toString();
									String val = entry.getValue().toString();
									bundle.putString(key, val);
								}
								intent.putExtras(bundle);
							}
							intentObj.intent =  intent;
						} catch (ClassNotFoundException e) {
							// A missing class is only logged; the item is still added, with no
							// intent set by this method.
							Log.e("MoreActivity","ClassNotFoundException："+thisMap.get("activity").toString());
						}				
				}							
				intentList.add(intentObj);
			}									
		}
		return intentList ;	
	    	
	}
		   
    @Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);
    }
    
    /**
     * The authorization callback arrives here with its query data; an intent with no data is
     * ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {    	
    	super.onNewIntent(intent);
    	Uri uri = intent.getData();
		if (uri != null) {
			// The callback is handled on a new thread because the SHARE_TYPE_WEIBO_SINA branch
			// makes a network request for the access token.
			Thread thread = new Thread(new RetrieveAccessTokenThread(uri));
			thread.start();
		}
		
		
    }   
        
	/**
	 * Written by RetrieveAccessTokenThread and read by handle; null or empty means the binding
	 * failed.
	 */
	SortedSet<String> userInfoSet = null;	
	
	/**
	 * Created when the activity is constructed, so its messages run on that thread. msg.what is
	 * ignored: only userInfoSet decides the outcome, its first element becomes the user ID, and
	 * token and secret are read from the consumer that retrieveAccessToken filled.
	 */
	Handler handle = new Handler(){
	    @Override
		public void handleMessage(Message msg) { 
				if (userInfoSet!=null&&!userInfoSet.isEmpty()){
					Toast.makeText(mContext,"绑定成功",Toast.LENGTH_SHORT).show();	
					String userID = userInfoSet.first();
					String accessToken = httpOauthConsumer.getToken();
					String accessSecret = httpOauthConsumer.getTokenSecret();
					AccessInfo accessInfo = new AccessInfo();
					accessInfo.setUserID(userID);
					accessInfo.setAccessToken(accessToken);
					accessInfo.setAccessSecret(accessSecret);
					accessInfo.setAccessType(ShareHelper.SHARE_TYPE_WEIBO_SINA);
					ShareHelper.oAuthCertificate(mContext,accessInfo);
				    adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mContext,"绑定失败",Toast.LENGTH_SHORT).show();				
				}		
		} 
	 };
	 
	 /**
	  * what -1 means the callback lacked a token or verifier. Otherwise accessToken is tried,
	  * status 2 counts as failure, and any exception falls back to getTencentAccessToken.
	  */
	 Handler handleTencent = new Handler(){
		    @Override
			public void handleMessage(Message msg) { 
		    	if (msg.what==-1){
		    		Toast.makeText(mContext,"绑定失败",Toast.LENGTH_SHORT).show();	
		    	}else{
		    		try {
						oauthTencent = authTencent.accessToken(oauthTencent);
						if (oauthTencent.getStatus()==2){
				    		Toast.makeText(mContext,"绑定失败",Toast.LENGTH_SHORT).show();	
			    		}else{
			    			Toast.makeText(mContext,"绑定成功",Toast.LENGTH_SHORT).show();
			    			AccessInfo accessInfo = new AccessInfo();
							accessInfo.setUserID("USERID");
							accessInfo.setAccessToken(oauthTencent.getOauth_token());
							accessInfo.setAccessSecret(oauthTencent.getOauth_token_secret());
							accessInfo.setAccessType(ShareHelper.SHARE_TYPE_WEIBO_TENCENT);
							ShareHelper.oAuthCertificate(mContext,accessInfo);
						    adapter.notifyDataSetChanged();
			    		}
					} catch (Exception e) {
						try {
							getTencentAccessToken();
						} catch (Exception e1) {						
							e1.getStackTrace();
							Toast.makeText(mContext,"绑定失败",Toast.LENGTH_SHORT).show();
						}
					}
		    		
		    		
		    	}
		    } 
	 };
	 
	 /**
	  * 获取Tencent的accessToken
	  */
	 public void getTencentAccessToken() throws Exception{
		// Uses accessTokenHttp instead of accessToken; it throws to the caller, and handleTencent
		// turns that into a failure toast.
		oauthTencent = authTencent.accessTokenHttp(oauthTencent);
	    if (oauthTencent.getStatus()==2){
	    	Toast.makeText(mContext,"绑定失败",Toast.LENGTH_SHORT).show();	
		}else{
			Toast.makeText(mContext,"绑定成功",Toast.LENGTH_SHORT).show();	
			AccessInfo accessInfo = new AccessInfo();
			accessInfo.setUserID("USERID");
			accessInfo.setAccessToken(oauthTencent.getOauth_token());
			accessInfo.setAccessSecret(oauthTencent.getOauth_token_secret());
			accessInfo.setAccessType(ShareHelper.SHARE_TYPE_WEIBO_TENCENT);
			ShareHelper.oAuthCertificate(mContext,accessInfo);
		    adapter.notifyDataSetChanged();
		}	
	}	 
	 
	/**
	 * Runs the callback work off the main thread and reports through handle or handleTencent.
	 */
	class RetrieveAccessTokenThread implements Runnable{
		private Uri uri;
		
		/**
		 * 构造函数
		 * @param uri
		 */
		public RetrieveAccessTokenThread(Uri uri){
			this.uri = uri;			
		}
		
		public void run() {
			// A flag that maps to neither share type sends no message, so nothing is shown.
			String strFlag = uri.getQueryParameter("flag");
			if(ShareHelper.getOAuthType(strFlag)== ShareHelper.SHARE_TYPE_WEIBO_SINA){
				String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
				try {
					// OAuth 1.0a mode makes the provider send the verifier with the access-token
					// request.
					httpOauthprovider.setOAuth10a(true);
					// Each exception is only printed; execution continues and the response
					// parameters are read anyway.
					httpOauthprovider.retrieveAccessToken(httpOauthConsumer,verifier);
				} catch (OAuthMessageSignerException ex) {
					ex.printStackTrace();
				} catch (OAuthNotAuthorizedException ex) {
					ex.printStackTrace();
				} catch (OAuthExpectationFailedException ex) {
					ex.printStackTrace();
				} catch (OAuthCommunicationException ex) {
					ex.printStackTrace();
				}
				// Assigned before the message is sent, so handle reads the value from this
				// attempt.
				userInfoSet = httpOauthprovider.getResponseParameters().get("user_id");
				handle.sendEmptyMessage(-1);
			}else if(ShareHelper.getOAuthType(strFlag)== ShareHelper.SHARE_TYPE_WEIBO_TENCENT){ //腾迅微博
				String oauth_token = uri.getQueryParameter("oauth_token");
				String oauth_verifier = uri.getQueryParameter("oauth_verifier");				
				// Both values must be non-blank; otherwise -1 tells handleTencent to report
				// failure.
				if (StringUtils.isBlank(oauth_token)||StringUtils.isBlank(oauth_verifier)){
					handleTencent.sendEmptyMessage(-1);
				}else{
					// Stored on the shared static object before posting, so handleTencent's
					// exchange sends them.
					oauthTencent.setOauth_verifier(oauth_verifier);
					oauthTencent.setOauth_token(oauth_token);
					handleTencent.sendEmptyMessage(1);
				}
				
			}
		}
	}

}
