/*
 * Builds the list on the "more" page from the items in R.xml.list_more. getIntentList turns each
 * item into an IntentObject, resolving its title, icon and layout resource names to ids and
 * attaching either a view intent for a URI or an explicit intent for a named activity class.
 * MoreAdapater then displays the list. The back key asks for confirmation before finishing.
 */
package com.galvovex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.reader.R;
import com.galvovex.reader.adapter.MoreAdapater;
import com.galvovex.reader.bean.IntentObject;
import com.galvovex.reader.common.MapUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.XmlParseUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 更多页面
 */
public class MoreActivity extends BaseActivity {
	private ListView moreListView = null;
	private ArrayList<HashMap<String, String>> itemsList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        AndroidReader.progressBarDisplay(false);
        instance = this;
        mContext = getApplicationContext();
        
        moreListView = (ListView) findViewById(R.id.more_list_item_image);
        itemsList = XmlParseUtils.getList(mContext,R.xml.list_more, "item");        
        MoreAdapater adapter = new MoreAdapater(instance, getIntentList(itemsList));
        moreListView.setAdapter(adapter);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	AndroidReader.progressBarDisplay(false);
    }
    /**
     * Each non-null item map must contain title, icon and layout, because their values are read
     * with toString.
     */
    private ArrayList<IntentObject> getIntentList(ArrayList<HashMap<String, String>> itemsList){
    	ArrayList<IntentObject> intentList=new ArrayList<IntentObject>();
    	
    	// A null list leaves the size at 0, so an empty list is returned.
    	int itemSize = 0;
    	if (itemsList != null) {
    	    itemSize = itemsList.size();
    	}
    	
    	for(int i = 0;i<itemSize;i++){
    		HashMap<String, String> thisMap = itemsList.get(i);
    		if(thisMap!=null){
    			// The looked-up string is used as both the title and the description.
    			String title = getString(InfoHelper.getStringID(mContext,thisMap.get("title").toString()));
    			IntentObject intentObj = new IntentObject();
    			intentObj.name=MapUtils.getString(thisMap,"name");
    			intentObj.resID=InfoHelper.getResID(mContext,thisMap.get("icon").toString());
    			intentObj.layoutID=InfoHelper.getLayoutID(mContext, thisMap.get("layout").toString());
    			intentObj.title = title;
    			intentObj.description = title;
                // A "uri" key takes precedence over "activity"; an item with neither still gets
                // added, with no intent assigned.
                if (thisMap.containsKey("uri")) {
                    intentObj.intent = new Intent(Intent.ACTION_VIEW,Uri.parse(thisMap.get("uri")
                            .toString()));
                } else if (thisMap.containsKey("activity")) {
                    try {
                        Intent intent = new Intent(this, Class.forName(thisMap.get("activity").toString()));
                        if (thisMap.containsKey("param")) {
                            Bundle bundle = new Bundle();
                            // The "param" string is split into a map by ReaderHelper.getParamMap,
                            // and each entry becomes a string extra on the intent.
                            Iterator<?> iter = ReaderHelper.getParamMap(
                                    thisMap.get("param").toString()).entrySet().iterator();
                            while (iter.hasNext()) {
                                @SuppressWarnings("rawtypes")
                                Map.Entry entry = (Map.Entry) iter.next();
                                String key = entry.getKey().toString();
                                String val = entry.getValue().toString();
                                bundle.putString(key, val);
                            }
                            intent.putExtras(bundle);
                        }
                        intentObj.intent=intent;
                    } catch (ClassNotFoundException e) {
                        // An unknown class name is only logged; the item is still added without an
                        // intent.
                        Log.e("MoreActivity", "ClassNotFoundException：" + thisMap.get("activity").toString());
                    }
                }
                intentList.add(intentObj);
            }
    	}
    	return intentList;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean isDown=false;
	    // The first back press opens an exit confirmation and consumes the key; finish runs only
	    // from the dialog callback.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			String title = getString(R.string.exit_dialog_title); // 提示对话框Title
			String message = getString(R.string.exit_dialog_message); // 提示对话框 内容
			
			DialogUtils.dialogBuilder(this, title, message, new DialogUtils.DialogCallBack() {
			    @Override
			    public void callBack() {
			        finish();
			    }
			});
			isDown=true;
		}else{
			isDown=super.onKeyDown(keyCode, event);
		}
		return isDown;
    }
}
