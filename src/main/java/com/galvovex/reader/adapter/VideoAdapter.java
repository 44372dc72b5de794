package com.galvovex.reader.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.reader.R;
import com.galvovex.reader.common.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends NewsAdapter {

    public VideoAdapter(Activity activity,
			ArrayList<HashMap<String, String>> dataList, ListView listView) {
		super(activity, dataList, listView);
	}

	@Override
	protected void dealItemClick(TextView view,
			HashMap<String, String> thisMap, int currentID) {
            if (InfoHelper.checkNetWork(mContext)) {
                // The path is read from the tapped item's row map and parsed as given, so the URI
                // holds whatever string that map holds.
                String videoPath = MapUtils.getString(thisMap, "videoPath");
    	    	Uri uri = Uri.parse(videoPath);
    	    	
    	    	 // 调用系统自带的播放器 
    	    	 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	    	 
    	    	 // setFlags replaces any flags already on the intent instead of adding to them.
    	    	 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	 intent.setType("video/*");
    	    	 // setDataAndType sets the URI and the MIME type together, because setType used
    	    	 // alone clears any data already on the intent.
    	    	 intent.setDataAndType(uri, "video/*"); 
    	    	 activity.startActivity(intent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.network_error),Toast.LENGTH_SHORT).show();
            }
	}

}
