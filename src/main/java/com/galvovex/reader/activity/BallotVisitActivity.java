/*
 * Runs a voting screen inside a host activity. It loads the ballot items on a worker thread and
 * lists them. Tapping a row swaps the container's content for a single-item page, where options
 * are chosen, submitted or shown as result bars. Every ReaderHelper call runs on a background
 * thread that reports an integer code to a Handler, which updates the views on the thread that
 * created this object. Item details are cached per item id in mapAllBallotInfo, while
 * currentItemId, currentHandlerFlag and the static back flags record which page and mode is
 * showing.
 */
package com.galvovex.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.adapter.BallotDataAdapter;
import com.galvovex.reader.bean.BallotBean;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.view.ViewCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor only stores the application, so intBallotActivityParams must run before
 * getBollots. initImageView, called through initItemInfo, must run before any arrow, back, submit
 * or result handling, because those methods use the views it looks up.
 */
public class BallotVisitActivity extends BaseActivity {

	public ListView ballotList;

	/**
	 * Static, so shared by every instance: set to 1 when the list is shown, 2 on a voting page and
	 * 3 on a results page.
	 */
	public static int isFlagOfBackDown = 0;
	/**
	 * Position of the current item in strListItemId as returned by isShowLeftRightImg; the left
	 * and right arrows step from it.
	 */
	public int indexItemId = 0;
	/**
	 * Read by setBackListenerEvent: 0 makes back return to the voting page of the current item, 1
	 * makes it return to the ballot list.
	 */
	public static int isFlagOfBack = 0;
	public int allCountOfData = 0;
	public View viewBallotLayout;
	public ArrayList<Map<String, String>> dataListInfo;
	public ImageView sub_ballot_msg, show_ballot_result, show_ballot_left,
			show_ballot_right, show_ballot_back;
	public TextView ballot_item_content;
	/**
	 * Passed as the first argument to every ReaderHelper call in this class.
	 */
	public static String voteServer = "";
	public ProgressDialog ballot_dialog = null;
	private BallotListViewAdapter ballotAdapter = null;
	/**
	 * 1 selects the voting layout (radio buttons or check boxes) in
	 * BallotAnswerListViewAdapter.getView, 2 the result bars; the arrow handlers also branch on
	 * it.
	 */
	public int currentHandlerFlag = 0;
	public BallotAnswerListViewAdapter ballotAnswerListAdapter = null;
	private ReaderApplication readApp = null;
	/**
	 * Parallel lists filled by getDataBollatInfo: index i holds the itemid and ismulti values of
	 * the i-th ballot item.
	 */
	public ArrayList<String> strListItemId, strlistItemMult;
	/**
	 * Option ids the user has chosen for the current item. getItemAnswerRun replaces it, each new
	 * answer adapter clears it, and subBallot submits it.
	 */
	private ArrayList<String> answerItemIdList;
	/**
	 * Keyed by the item id as a decimal string, e.g. item 42 under "42"; filled by getAloneItem.
	 */
	public Map<String, BallotBean> mapAllBallotInfo;
	private ListView ballot_item_listview;
	/**
	 * Id that setBallotAnswerAdapter displays and subBallot submits; must be set before either
	 * runs.
	 */
	private int currentItemId;
	public View ballotListLayoutView = null;

	public BallotVisitActivity(ReaderApplication readApp) {
		this.readApp = readApp;
	}

	/**
	 * Stores the host activity, context and dialog, then looks up the list view inside the host
	 * activity. It starts an empty detail cache, so details fetched before a second call are
	 * dropped.
	 */
	public void intBallotActivityParams(Activity ac, Context con,
			ProgressDialog dialog, View view, View listLayout) {

		this.instance = ac;
		this.mContext = con;
		this.ballot_dialog = dialog;
		this.ballotList = (ListView) instance
				.findViewById(R.id.show_ballot_result);
		this.viewBallotLayout = view;

		this.mapAllBallotInfo = new HashMap<String, BallotBean>();
		this.ballotListLayoutView = listLayout;
	}

	/**
	 * 获取投票信息
	 * 
	 * @return
	 */
	public ArrayList<Map<String, String>> getDataBollatInfo() {
		// Runs on the BollotGetThread worker. It fills fields that the main thread later reads
		// through the handler.
		dataListInfo = ReaderHelper.getAllItems(voteServer);
		this.allCountOfData = dataListInfo.size();

		strListItemId = new ArrayList<String>();
		strlistItemMult = new ArrayList<String>();
		for (int i = 0; i < allCountOfData; i++) {
			// Every entry must carry "itemid" and "ismulti" keys; toString on a missing key throws
			// and ends the worker thread.
			strListItemId.add(dataListInfo.get(i).get("itemid")
					.toString());
			strlistItemMult.add(dataListInfo.get(i).get("ismulti").toString());
		}
		// Published through a static field so showListViewInfo and showBallotListViewByBack can
		// build the list adapter later without fetching again.
		BallotDataAdapter.dataList = dataListInfo;
		return dataListInfo;
	}

	/**
	 * 显示投票列表信息
	 */
	public void showListViewInfo() {
		ballotAdapter = new BallotListViewAdapter(instance,
				BallotDataAdapter.dataList, ballotList);
		ballotList.setAdapter(ballotAdapter);
	}

	/**
	 * 获取投票信息
	 */
	public void getBollots() {
		// Shows the progress bar and the dialog first; both are hidden again in showBallorHandler
		// once the worker reports.
		AndroidReader.progressBarDisplay(true);  
		ballot_dialog.setMessage("加载中...");
		ballot_dialog.setIndeterminate(false);
		ballot_dialog.setCancelable(true);
		ballot_dialog.show();
		Thread bollotGetThread = new Thread(new BollotGetThread());
		bollotGetThread.start();
	}

	class BollotGetThread implements Runnable {

		@Override
		public void run() {
			ArrayList<Map<String, String>> dataInfo = getDataBollatInfo();
			if (dataInfo.size() > 0) {
				// Code 1 means at least one item arrived and the list is built; code 0 shows the
				// "no ballot" message instead.
				showBallorHandler.sendEmptyMessage(1);
			} else {
				showBallorHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object, and the view updates run there.
	 */
	private Handler showBallorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ballot_dialog.hide();
			AndroidReader.progressBarDisplay(false); 
			if (msg.what == 0) {
				makeShortText(instance, "暂无投票信息！");
			} else {
				showListViewInfo();
			}
		}
	};

	/**
	 * 获取单个投票项
	 * 
	 * @param iItemId
	 * @param strIsMult
	 */
	public void initItemInfo(int iItemId,String strIsMult) {
		// Replaces the container's content with the single-item layout, then wires its buttons and
		// shows the options of item iItemId.
		isFlagOfBackDown = 2;
		((LinearLayout) viewBallotLayout).removeAllViewsInLayout();
		
		View ballot_aloneItem = ((LayoutInflater)instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ballot_layout_alone_item, null);
		((LinearLayout) viewBallotLayout).addView(ballot_aloneItem);
		// Must follow the addView above, since initImageView finds its views inside the newly
		// inflated layout.
		initImageView(iItemId);
		if(mapAllBallotInfo.containsKey(iItemId+"")){
			// strIsMult "0" becomes 1 (single choice) and "1" becomes 2 (multiple choice), the
			// same code the fetch path sends to the handler.
			setBallotAnswerAdapter(Integer.parseInt(strIsMult)+1);
		}else{
			getItemAnswerRun(iItemId, strIsMult);
		}
		
	}
	
	/**
	 * 切换左右调节投票项
	 * @param iItemId
	 * @param strIsMult
	 */
	public void initItemInfoByLeftRight(int iItemId,String strIsMult) {
		if(mapAllBallotInfo.containsKey(iItemId+"")){
			setBallotAnswerAdapter(Integer.parseInt(strIsMult)+1);
		}else{
			getItemAnswerRun(iItemId, strIsMult);
		}
		
	}

	/**
	 * 开启线程获取投票项的数据
	 * @param iItemId
	 * @param strIsMult
	 */
	public void getItemAnswerRun(int iItemId, String strIsMult) {
		// Touches on all five buttons are swallowed until showBallorAnswerHandler re-enables them,
		// so no arrow or submit runs mid-fetch.
		setImgViewListener(0);//当前不可操作
		AndroidReader.progressBarDisplay(true);  
		ballot_item_content.setText("数据获取中...");
		// A new selection list for the item about to load; the answer adapter constructor clears
		// it again.
		this.answerItemIdList = new ArrayList<String>();
		Thread threadBollotAnswer = new Thread(new getBollotItem(iItemId,strIsMult));
		threadBollotAnswer.start();
	}

	/**
	 * 获取单个投票的详细
	 * 
	 * @param iItemId
	 */
	public ArrayList<Map<String, String>> getAloneItem(int iItemId) {
		// The first row of the reply is the question, and the remaining rows are the options, each
		// with "optionId", "optionDescription" and "value".
		ArrayList<Map<String, String>> dataListAnswer = ReaderHelper.getItemInfo(voteServer, iItemId);
		if(dataListAnswer.size()>0){
			BallotBean ballotBean = new BallotBean();
			ballotBean.setMapItemProblem(dataListAnswer.get(0));
			// After this removal the returned list holds only options. A reply with just the
			// question row is still cached, but it returns size 0, so the worker reports code 0.
			dataListAnswer.remove(0);
			ballotBean.setArrItemAnswer(dataListAnswer);
			this.mapAllBallotInfo.put(iItemId+"", ballotBean);
		}
		return dataListAnswer;
	}

	class getBollotItem implements Runnable {
		int iId = 0;
		String strIsMult = "";

		public getBollotItem(int iId, String strIsMult) {
			this.iId = iId;
			this.strIsMult = strIsMult;
		}

		@Override
		public void run() {
			ArrayList<Map<String, String>> itemInfo = getAloneItem(iId);
			if (itemInfo.size() > 0) {
				// An empty strIsMult comes from the results paths and sends code 1; otherwise
				// ismulti 0 or 1 is shifted to code 1 or 2 so that 0 stays free for failure.
				if ("".equals(strIsMult)) {
					showBallorAnswerHandler.sendEmptyMessage(1);
				} else {
					showBallorAnswerHandler.sendEmptyMessage(Integer
							.parseInt(strIsMult) + 1);
				}
			} else {
				showBallorAnswerHandler.sendEmptyMessage(0);
			}
		}
	}

	private Handler showBallorAnswerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On code 0 the progress bar is hidden and the buttons work again, so the user can go
			// back or move to another item.
			if (msg.what == 0) {
				AndroidReader.progressBarDisplay(false);
				setImgViewListener(1);
				makeShortText(mContext, "投票信息获取异常，请稍后再试！");
			} else {
				AndroidReader.progressBarDisplay(false);  
				setImgViewListener(1);
				setBallotAnswerAdapter(msg.what);
			}
		}
	};

	/**
	 * 设置投票adapter
	 */
	public void setBallotAnswerAdapter(int isMult) {
		
		// Reads currentItemId rather than an argument, so callers set it first; the entry must
		// already be cached or bean is null.
		BallotBean bean = this.mapAllBallotInfo.get(this.currentItemId+"");
		Map<String,String> itemProblem = bean.getMapItemProblem();
		ballot_item_content.setText(itemProblem.get("itemDescription").toString());
		// Undoes the INVISIBLE set by clearListViewData when an arrow is pressed.
		ballot_item_listview.setVisibility(View.VISIBLE);
		ballotAnswerListAdapter = new BallotAnswerListViewAdapter(instance,
				bean.getArrItemAnswer(), isMult);
		ballot_item_listview.setAdapter(ballotAnswerListAdapter);
		ballot_item_listview.setCacheColorHint(Color.TRANSPARENT);
		
	}

	/**
	 * Renders the options of one item: selectable rows when currentHandlerFlag is 1, otherwise a
	 * count label and a proportional bar per option.
	 */
	class BallotAnswerListViewAdapter extends ArrayAdapter<Map<String, String>> {
		Activity actListView = null;
		int allNum = 0;
		/**
		 * 1 gives single choice with radio buttons; any other value gives check boxes.
		 */
		int isRadio = 1;
		private int radioButtonId = -1;//上次选中的RadioButton的ID，-1为未选中
		int iSystemWidth = 0;

		int vote_image[] = null;

		public BallotAnswerListViewAdapter(Activity act,
				List<Map<String, String>> data, int isMult) {
			super(act, 0, data);
			this.actListView = act;
			// Total votes across all options, used as the denominator of every bar and count
			// label.
			this.allNum = getListAllNum(data);
			this.isRadio = isMult;
			// Building a new adapter drops earlier choices, so returning to a voting page starts
			// with nothing selected.
			answerItemIdList.clear();
			this.iSystemWidth = getSystemWidth();

			vote_image = new int[] { R.drawable.vote_bule, R.drawable.vote_green,
					R.drawable.vote_red };
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Map<String, String> answerMsg = getItem(position);
			// A fresh row is built on every call and convertView is ignored, so each row's
			// listener captures its own button and option.
			LinearLayout layout = new LinearLayout(actListView);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			if (currentHandlerFlag == 1) {

				layout.setOrientation(LinearLayout.HORIZONTAL);

				if (isRadio == 1) {// 单选

					final RadioButton radioButton = new RadioButton(actListView);
					radioButton.setPadding(30, 0, 10, 0);
					// A rebuilt row shows whether its option is among the answers.
					radioButton.setChecked(answerItemIdList.contains(answerMsg.get("optionId")));
					// position + 101 gives each row's radio button its own id, so the click
					// handler can find the previously checked one with findViewById.
					radioButton.setId(position + 101);
					layout.addView(radioButton);

					TextView textView = new TextView(actListView);
					textView.setText(answerMsg.get("optionDescription"));
					textView.setTextSize(20);
					layout.addView(textView);
					
					// The button ignores taps itself; the row's click listener below does all
					// checking, so the selection list and the buttons change together.
					radioButton.setClickable(false);
					radioButton.setButtonDrawable(R.drawable.radio);

					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (!radioButton.isChecked()) {
								radioButton.setChecked(true);
								if (radioButtonId != -1) {
									// null while the previously checked row is scrolled out of the list
									RadioButton rb = (RadioButton)actListView.findViewById(radioButtonId);
									if (rb != null) {
										rb.setChecked(false);
									}
								}
								// Remembers which row is checked so that the next tap on another
								// row can uncheck it.
								radioButtonId = radioButton.getId();
								// Single choice keeps exactly one option id in the list.
								answerItemIdList.clear();
								answerItemIdList.add(answerMsg.get("optionId").toString());
							}else{
								// Tapping the chosen option again keeps it chosen.
								radioButton.setChecked(true);
								answerItemIdList.clear();
								answerItemIdList.add(answerMsg.get("optionId").toString());
							}

						}
					});

				} else {// 多选

					final CheckBox checkBox = new CheckBox(actListView);
					checkBox.setPadding(30, 0, 10, 0);
					// As with the radio button, taps go to the row listener, which keeps the check
					// box and answerItemIdList in step.
					checkBox.setClickable (false);
					checkBox.setButtonDrawable(R.drawable.checkbox);
					checkBox.setChecked(answerItemIdList.contains(answerMsg.get("optionId")));
					layout.addView(checkBox);

					TextView textView = new TextView(actListView);
					textView.setText(answerMsg.get("optionDescription"));
					textView.setTextSize(20);
					layout.addView(textView);

					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Toggles the box and adds or removes this option's id, so the list
							// holds each checked option once.
							if (checkBox.isChecked()) {
								checkBox.setChecked(false);
								answerItemIdList.remove(answerMsg.get("optionId").toString());
							} else {
								checkBox.setChecked(true);
								answerItemIdList.add(answerMsg.get("optionId").toString());
							}
						}
					});
				}
			} else {
				// Results mode: a label row with the option text and "votes/total", then a gray
				// full-width track with a coloured bar over it.
				layout.setOrientation(LinearLayout.VERTICAL);

				RelativeLayout relative = new RelativeLayout(actListView);
				relative.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				TextView title = new TextView(actListView);
				title.setText(answerMsg.get("optionDescription"));
				title.setTextSize(15);
				title.setPadding(10, 3, 0, 2);
				RelativeLayout.LayoutParams lp01 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp01.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relative.addView(title, lp01);

				RelativeLayout.LayoutParams lp02 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp02.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				TextView num = new TextView(actListView);
				String strValue = answerMsg.get("value");
				// Shows, e.g., "3/12" for an option with 3 of 12 votes.
				num.setText(strValue + "/" + allNum);
				num.setTextSize(15);
				num.setPadding(0, 3, 10, 2);
				relative.addView(num, lp02);

				layout.addView(relative);

				// Bar colour and height are taken from vote_image by row position; the colours
				// repeat for further rows.
				int backHeight = getImageHeight(vote_image[position % vote_image.length]);
				
				FrameLayout frameText = new FrameLayout(actListView);
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				frameText.setLayoutParams(frameParams);
				
				TextView textBack = new TextView(actListView);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, backHeight);
				textBack.setLayoutParams(textParams);
				textBack.setBackgroundColor(Color.GRAY);
				frameText.addView(textBack);
				
				TextView textImage = new TextView(actListView);
				// 总票数为0时不显示进度条
				int imageWidth = allNum > 0 ? Integer.parseInt(strValue)
						* iSystemWidth / allNum : 0;
				// Example: value 3, allNum 12, screen width 1080 gives 3 * 1080 / 12 = 270 pixels.
				// The product is taken before the division so small shares do not truncate to 0.
				textImage.setWidth(imageWidth);
				Animation anim = AnimationUtils.loadAnimation(
						mContext, R.anim.vote_see);

				textImage.setBackgroundResource(vote_image[position % vote_image.length]);
				textImage.setAnimation(anim);
				
				// The bar shares the track's height, so it covers the left part of the gray
				// background inside the FrameLayout.
				LinearLayout.LayoutParams textImageParams = new LinearLayout.LayoutParams(imageWidth, backHeight);
				frameText.addView(textImage,textImageParams);
				layout.addView(frameText);
			}
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(5, 2, 5, 2);// 往内填充5px

			return layout;
		}
	}

	class BallotListViewAdapter extends ArrayAdapter<Map<String, String>> {
		ListView dataList;
		Map<String, String> ballotInfo_alone = null;

		public BallotListViewAdapter(Activity act,
				List<Map<String, String>> data, ListView listView) {
			super(act, 0, data);
			this.dataList = listView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The adapter was built with the host activity, so the context cast holds.
			final Activity activity = (Activity) getContext();
			View rowView = convertView;
			ViewCache viewCache = null;
			// Reuses recycled rows; the ViewCache kept in the tag saves repeated view lookups.
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(
						R.layout.ballot_layout_line, parent, false);
				viewCache = new ViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) rowView.getTag();
			}

			ballotInfo_alone = getItem(position);
			viewCache.getTextViewName().setText(R.string.ballot_name);
			TextView ballot_num = viewCache.getTextViewNum();
			ballot_num.setText(ballotInfo_alone.get("count").toString());
			TextView ballot_content = viewCache.getTextViewContent();
			ballot_content.setText(ballotInfo_alone.get("itemDescription")
					.toString());
			// Parsed now and captured by the click listener, so each row opens its own item even
			// after ballotInfo_alone moves on to other rows.
			final int itemID = Integer
					.parseInt(ballotInfo_alone.get("itemid").toString());
			final String ismulti = ballotInfo_alone.get("ismulti").toString();
			rowView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Voting mode and currentItemId must be set before initItemInfo, because
					// setBallotAnswerAdapter reads both.
					currentHandlerFlag = 1;
					currentItemId = itemID;
					initItemInfo(itemID, ismulti);
				}
			});
			rowView.setBackgroundResource(R.drawable.list_selector_ballot);
			return rowView;
		}
	}

	/**
	 * 取系统屏幕宽度
	 * 
	 * @return
	 */
	private int getSystemWidth() {
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay()
				.getMetrics(displaysMetrics);
		// Full display width in pixels; a result bar reaches this width when one option holds
		// every vote.
		int iWidth = displaysMetrics.widthPixels;
		return iWidth;
	}
	
	/**
	 * 取图片高度
	 * 
	 * @return
	 */
	private int getImageHeight(int iId) {
		// Falls back to 10 pixels when the drawable cannot be decoded, since any exception,
		// including a null bitmap, is caught here.
		int iImageBackHeight = 10;
		try{
			Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), iId);
			iImageBackHeight = bitmapOrg.getHeight();
		}catch(Exception e){
		}
		return iImageBackHeight;
	}

	/**
	 * 计算某一个投票项下的所有投票数
	 * 
	 * @param list
	 * @return
	 */
	public int getListAllNum(List<Map<String, String>> list) {
		// Example: values "5", "3" and "4" sum to 12. A non-numeric value throws
		// NumberFormatException.
		int i = 0;
		int listSize = list.size();
		for (int j = 0; j < listSize; j++) {
			i += Integer.parseInt(list.get(j).get("value").toString());
		}
		return i;
	}

	/**
	 * Looks the buttons up in the newly inflated item layout and sets their click listeners. It
	 * also sets indexItemId and the arrow visibility for iItemId.
	 */
	public void initImageView(int iItemId) {

		sub_ballot_msg = (ImageView) instance
				.findViewById(R.id.ballot_click_vote);
		show_ballot_result = (ImageView) instance
				.findViewById(R.id.ballot_show_result);
		show_ballot_left = (ImageView) instance
				.findViewById(R.id.ballot_left_img);
		show_ballot_right = (ImageView) instance
				.findViewById(R.id.ballot_right_img);
		show_ballot_back = (ImageView) instance
				.findViewById(R.id.ballot_back_vote);
		ballot_item_content = (TextView) instance.findViewById(R.id.ballot_alone_item_content);
		
		this.ballot_item_listview = (ListView) instance.findViewById(R.id.ballot_item_answer_listview);
		
		indexItemId = isShowLeftRightImg(iItemId + "");

		sub_ballot_msg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				subBallotInfo();
			}
		});

		show_ballot_result.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showBallotResult(currentItemId);
			}
		});

		show_ballot_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearListViewData();
				// Clamps the index to at least 1 so that indexItemId - 1 is never below 0; this
				// covers the -1 returned for an id not found in the list.
				if (indexItemId < 1) {
					indexItemId = 1;
				}
				if (currentHandlerFlag == 1) {
					// In voting mode it moves to the previous item's voting page; otherwise it
					// shows that item's results.
					int iNext = Integer.parseInt(strListItemId.get(indexItemId - 1));
					String iNextMult = strlistItemMult.get(indexItemId - 1);
					currentItemId = iNext;
					initItemInfoByLeftRight(iNext, iNextMult);
					indexItemId = isShowLeftRightImg(iNext + "");
				} else {
					
					int iNext = Integer.parseInt(strListItemId.get(indexItemId - 1));
					currentItemId = iNext;
					showBallotResult(iNext);
					indexItemId = isShowLeftRightImg(iNext + "");
				}
			}
		});

		show_ballot_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearListViewData();
				// The right arrow is hidden on the last item by isShowLeftRightImg, so a visible
				// arrow normally means indexItemId + 1 is in range.
				if (indexItemId > strlistItemMult.size()) {
					indexItemId = strlistItemMult.size();
				}
				if (currentHandlerFlag == 1) {
					int iNext = Integer.parseInt(strListItemId.get(indexItemId + 1));
					String iNextMult = strlistItemMult.get(indexItemId + 1);
					currentItemId = iNext;
					initItemInfoByLeftRight(iNext, iNextMult);
					indexItemId = isShowLeftRightImg(iNext + "");
				} else {
					int iNext = Integer.parseInt(strListItemId.get(indexItemId + 1));
					currentItemId = iNext;
					showBallotResult(iNext);
					indexItemId = isShowLeftRightImg(iNext + "");
				}
			}
		});

		show_ballot_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setBackListenerEvent();
			}
		});
	}

	/**
	 * 返回按钮处理：返回投票项或投票列表
	 */
	public void setBackListenerEvent() {
		// isFlagOfBack is 0 after showBallotResult, so back reopens the voting page; after a
		// submit it is 1, and back goes to the list.
		if (isFlagOfBack == 0) {
			
			currentHandlerFlag = 1;
			// Looks up the multi-choice flag by indexItemId, which the arrow handlers keep aligned
			// with currentItemId.
			String iNextMult = strlistItemMult.get(indexItemId);
			initItemInfo(currentItemId, iNextMult);
		} else {
			showBallotListViewByBack();
		}
	}

	/**
	 * 提交投票信息
	 */
	public void subBallotInfo() {
		AndroidReader.progressBarDisplay(true);  
		this.ballot_dialog.setMessage("投票中...");
		this.ballot_dialog.setIndeterminate(false);
		this.ballot_dialog.setCancelable(true);
		this.ballot_dialog.show();
		Thread threadBollotSub = new Thread(new SubBollotData());
		threadBollotSub.start();
	}

	class SubBollotData implements Runnable {
		@Override
		public void run() {
			// The reply string must parse as an integer; it becomes the handler code, -1 when
			// nothing was selected.
			int iFlag = Integer.parseInt(subBallot());

			subBallotHandler.sendEmptyMessage(iFlag);
		}
	}

	public String subBallot() {
		// Stays -1 when no option is chosen, so nothing is sent and the handler asks the user to
		// pick one.
		String strFlag = "-1";
		int iSize = answerItemIdList.size();
		String deviceId = getIMEI(mContext);
		if (iSize > 0) {
	
			// Selected ids are joined with commas, e.g. ["5", "7"] becomes "5,7", and sent with
			// the item id and the device id.
			String strOptionId = StringUtils.listToString(answerItemIdList, ",");
			Map<String, String> subInfo = new HashMap<String, String>();
			subInfo.put("itemid", currentItemId+"");
			subInfo.put("optionids", strOptionId);
			subInfo.put("deviceid", deviceId);
			
			strFlag = ReaderHelper.subBallotInfo(voteServer, subInfo);
		}
		return strFlag;
	}

	/**
	 * 投票后的消息提示处理
	 */
	private Handler subBallotHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ballot_dialog.hide();
			AndroidReader.progressBarDisplay(false);  
			// Codes: -1 nothing selected, 0 failure, 1 success, 2 already voted. Any other code
			// only hides the progress indicators.
			if (msg.what == -1) {
				Toast.makeText(mContext, "您没有选中任何选项！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 0) {
				Toast.makeText(mContext, "投票失败！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(mContext, "投票成功，将跳转到结果页面",
						Toast.LENGTH_SHORT).show();
				// On success it moves to the results page; showBallotResultBySub fetches again so
				// that the new counts replace the cached entry.
				showBallotResultBySub(currentItemId);
			} else if (msg.what == 2) {
				Toast.makeText(mContext, "您已经参与过投票了，请不要重复投票！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 显示投票结果 1为投票列表，2为结果展现
	 */
	public void showBallotResult(int iItemId) {
		// Switches the page to results: submit and result buttons hidden, back shown, mode 2.
		// isFlagOfBack 0 makes back return to voting.
		isFlagOfBackDown = 3;
		isFlagOfBack = 0;
		sub_ballot_msg.setVisibility(View.GONE);
		show_ballot_result.setVisibility(View.GONE);
		show_ballot_back.setVisibility(View.VISIBLE);
		currentHandlerFlag = 2;

		// Draws from the cached entry of currentItemId; an item not fetched yet is fetched first.
		if (mapAllBallotInfo.containsKey(iItemId + "")) {
			// The mode argument has no effect in results mode, since getView only checks isRadio
			// when currentHandlerFlag is 1.
			setBallotAnswerAdapter(1);
		} else {
			getItemAnswerRun(iItemId, "");
		}
	}

	/**
	 * 判断左右图标是否要显示
	 * 
	 * @param strItemId
	 * @return
	 */
	public int isShowLeftRightImg(String strItemId) {

		// A null id returns 0 and leaves the arrows untouched.
		int indexId = 0;
		if (strItemId == null) {
			indexId = 0;
		} else {
			// With one item or fewer, both arrows are hidden and 0 is returned.
			if (this.strListItemId.size() <= 1) {
				this.show_ballot_left.setVisibility(View.INVISIBLE);
				this.show_ballot_right.setVisibility(View.INVISIBLE);
			} else {
				// Returns the item's position in strListItemId and shows only the arrows that have
				// a neighbour. With one item or fewer, both arrows are hidden and 0 is returned.
				indexId = strListItemId.indexOf(strItemId);
				// An id missing from the list gives -1, which matches neither end, so both arrows
				// are shown and -1 is returned.
				if (indexId == 0) {
					this.show_ballot_left.setVisibility(View.INVISIBLE);
					this.show_ballot_right.setVisibility(View.VISIBLE);
				} else if (indexId == (strListItemId.size()) - 1) {
					this.show_ballot_left.setVisibility(View.VISIBLE);
					this.show_ballot_right.setVisibility(View.INVISIBLE);
				} else {
					this.show_ballot_left.setVisibility(View.VISIBLE);
					this.show_ballot_right.setVisibility(View.VISIBLE);
				}
			}
		}
		return indexId;

	}

	public void setImgViewListener(int iFlag) {
		// 0 makes every touch listener return true, consuming the events so the click listeners
		// never fire; any other value returns false and lets clicks through.
		final boolean blockTouches = (iFlag == 0);
		this.show_ballot_left.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return blockTouches;
			}
		});
		this.show_ballot_right.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return blockTouches;
			}
		});
		this.show_ballot_back.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return blockTouches;
			}
		});
		this.sub_ballot_msg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return blockTouches;
			}
		});
		this.show_ballot_result.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return blockTouches;
			}
		});
	}
	
	/**
	 * 清空上个item的投票答案
	 */
	public void clearListViewData(){
		// The list stays hidden until setBallotAnswerAdapter makes it visible with the next item's
		// rows, so the old options are not shown meanwhile; it is null before the first item page
		// is built.
		if(this.ballot_item_listview!=null){
			this.ballot_item_listview.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示投票后投票结果
	 * @param iItemId
	 */
	private void showBallotResultBySub(int iItemId) {
		isFlagOfBackDown = 3;
		// Setting isFlagOfBack to 1 means back leads to the ballot list rather than to the voting
		// page of the item just voted on.
		isFlagOfBack = 1;
		sub_ballot_msg.setVisibility(View.GONE);
		show_ballot_result.setVisibility(View.GONE);
		show_ballot_back.setVisibility(View.VISIBLE);
		currentHandlerFlag = 2;
		// Always fetches rather than using the cache, and the empty mode string makes the handler
		// send code 1.
		getItemAnswerRun(iItemId, "");
	}
	
	/**
	 * 根据返回键显示投票列表
	 */
	public void showBallotListViewByBack(){
		// Puts the stored list layout back in the container. It reuses the existing adapter when
		// items were loaded, and fetches again otherwise.
		isFlagOfBackDown = 1;
		((LinearLayout) viewBallotLayout).removeAllViewsInLayout();
		((LinearLayout) viewBallotLayout).addView(this.ballotListLayoutView);
		if (BallotDataAdapter.dataList != null
				&& BallotDataAdapter.dataList.size() > 0) {
			// The adapter may be null when the list data was set without showListViewInfo having
			// run yet.
			if (ballotAdapter == null) {
				ballotAdapter = new BallotListViewAdapter(instance,
						BallotDataAdapter.dataList, ballotList);
			}
			ballotList.setAdapter(ballotAdapter);
		} else {
			getBollots();
		}
	}
}
