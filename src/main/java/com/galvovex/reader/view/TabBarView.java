/*
 * Horizontal bar of column tabs with a sliding highlight image behind the selected tab. The
 * constructors build an empty layout, and setTabBar must run before use: it inflates
 * main_column_list, turns each Column into an "ItemText" map, reads the screen width and calls
 * setLayout. setLayout adds one tab per entry, estimates the total width to choose centering or a
 * right arrow, and places the highlight. A click resets the previous tab's color, slides the
 * highlight, whitens the clicked tab after a delay and reports its index. Flings only toggle the
 * arrows.
 */
package com.galvovex.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.reader.R;
import com.galvovex.reader.activity.BaseActivity;
import com.galvovex.reader.bean.Column;

import java.util.ArrayList;
import java.util.HashMap;

public class TabBarView  extends LinearLayout {
	// 声明并设置视图
	private View tabsview = null;
	private FrameLayout mFrameLayout = null;
	protected ImageView mImageView = null;
	private LinearLayout tabLinearLayout;
	private HorizontalScrollView mHorizontalScrollView;
	protected Context mContext;

	// 定义变量声明 ArrayList
	protected ArrayList<HashMap<String, String>> ColumnTitleList = new ArrayList<HashMap<String, String>>();;

	// 定义变量 宽度 高度
	private int mCurrentIndex = 0; // 当前栏目选中后所在的索引
	/**
	 * Width of the whole display from the application's metrics, not of this view.
	 */
	private int ScreenWidth = 0; // 屏幕宽度
	/**
	 * WordSize comes from the first tab only. WordsNum is a running character count across
	 * setLayout's loop.
	 */
	private float WordSize = 0; // 字体大小
	private int WordsNum = 0; // 字总数
	private float WordsWidths = 0; // 字总宽度
	private int SpaceWidth = 0; // 间隔宽度
	private int SpaceWidths = 0; // 所有间隔总宽度
	/**
	 * Negative when the estimated tab width exceeds the screen. It decides the arrows both in
	 * setLayout and on flings.
	 */
	private float OtherSpace = 0; // 剩余空间
	/**
	 * Height of the highlight image: the first tab's text size plus twice its top padding.
	 */
	private int SlideHeight = 0; // 画布的高度

	private int FirstSlideWidth = 0; // 画布的宽度
	private int FirstSlideToX = 0; // 画布的目标位置

	/**
	 * X where the next highlight animation starts. Each setSlideSizeLocation call moves it to that
	 * call's target.
	 */
	private int SlideFromX = 0; // 画布的起始位置
	/**
	 * In milliseconds. The clicked tab turns white after twice this.
	 */
	private int SlideTime = 250; // 移动动画时长
	/**
	 * Index of the tab last shown as selected. The next click uses it as a child index into
	 * tabLinearLayout.
	 */
	private int lastTabViewID = 0; // 获取当前 选中的TabViewID
	

	// 栏目列表移动按钮
	protected ImageButton arrow_left; // 左边栏目按钮
	protected ImageButton arrow_right; // 右边栏目按钮

	public TabBarView(Context context) {
		super(context);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// 设置栏目标签栏
	public void setTabBar(Context context, ArrayList<Column> columntitlelist,int thisColumnIndex,final BaseActivity.ColumnCallBack columnCallBack) {
		mContext = context;
		mCurrentIndex = thisColumnIndex;
		lastTabViewID = thisColumnIndex;
		// Reports the starting index right away, before any view is built, so the caller hears the
		// initial column without a click.
		columnCallBack.callBack(thisColumnIndex);
		// 切换监听器
		setOnColumnTitleSwitchListener(new OnColumnTitleSwitchListener() {
			@Override
			public void onSubTitleSwitchListener(int pageID, int pageCount) {
				columnCallBack.callBack(pageID);
			}
		});
		initView();
		// initData needs mContext set above, and setLayout needs the views found by initView.
		initData(columntitlelist); // 重新跟Columndata 赋值
		setLayout();
	}

	private void initView() {
		tabsview = LayoutInflater.from(mContext).inflate(
				R.layout.main_column_list, null);
		addView(tabsview);// 将其加载在 并且显示
		this.arrow_left = (ImageButton) tabsview.findViewById(R.id.arrow_right);
		this.arrow_right = (ImageButton) tabsview
				.findViewById(R.id.horizontalview);

		// 获取ColumnTitle控件
		this.mHorizontalScrollView = (HorizontalScrollView) tabsview
				.findViewById(R.id.frame_column_list);
		this.mFrameLayout = (FrameLayout) tabsview
				.findViewById(R.id.column_slide_bar_dif);
		this.mImageView = (ImageView) tabsview
				.findViewById(R.id.layout_webnav);
		this.tabLinearLayout = (LinearLayout) tabsview
				.findViewById(R.id.main_image);
	}

	private void initData(ArrayList<Column> columntitlelist) {
		// A null or empty list keeps the previous titles instead of clearing them.
		if (columntitlelist != null && columntitlelist.size() != 0) {
			this.ColumnTitleList.clear();
			for (int i = 0; i < columntitlelist.size(); i++) {
				String columnName = columntitlelist.get(i).getColumnName();
				HashMap<String, String> itemData = new HashMap<String, String>();
				itemData.put("ItemText", columnName);
				this.ColumnTitleList.add(itemData);
			}
		}

		// 获取屏幕宽度
		this.ScreenWidth = mContext.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
	}

	// 生成栏目标签并计算布局
	public void setLayout() {

		for (int i = 0; i < this.ColumnTitleList.size(); i++) {
			final int currentIndex = i;
			String strName = this.ColumnTitleList.get(i).get("ItemText")
					.toString();
			final View tabview = LayoutInflater.from(mContext).inflate(
					R.layout.column_title_view_item, null);
			// The id equals the loop index; the click handler stores it in lastTabViewID and later
			// uses it with getChildAt.
			tabview.setId(i);
			final TextView textNameView = (TextView) tabview
					.findViewById(R.id.text_c_title_item_name);
			textNameView.setText(strName);

			// 累计字数；字体大小、间隔和高度只取第一个
			this.WordsNum += strName.length();
			// Zero means unset, so only the first tab supplies size, spacing and height.
			if (this.WordSize == 0) {
				this.WordSize = textNameView.getTextSize();
			}
			if (this.SpaceWidth == 0) {
				SpaceWidth = textNameView.getPaddingLeft() * 2;
			}
			if (this.SlideHeight == 0) {
				// 定义画布高度
				SlideHeight = (int) (textNameView.getTextSize() + textNameView
						.getPaddingTop() * 2);
			}

			// 设置画布宽度
			if (i == this.mCurrentIndex) {
				// 当为当前选中项时
				FirstSlideWidth = (int) (textNameView.getTextSize() * strName
						.length() + textNameView.getPaddingLeft() * 2);
				// Estimates treat each character as one text size wide. Example: tabs "News" and
				// "Sports", text size 30, left padding 10, index 1. Here WordsNum is 10, so the
				// width is 30*6+20=200 and the target X is 30*(10-6)+20*1=140.
				FirstSlideToX = (int) (textNameView.getTextSize() * (WordsNum - strName
						.length()) + SpaceWidth * (i + 0));

				// The selected tab starts white; the others keep the layout's color.
				textNameView.setTextColor(Color.WHITE);
			}

			tabview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View itemView) {
					TextView thisTextView = (TextView) itemView
							.findViewById(R.id.text_c_title_item_name);

					// Found by child index, which matches lastTabViewID because tabs are added in
					// id order.
					View lastTabView = tabLinearLayout
							.getChildAt(lastTabViewID);
					TextView lastTextView = (TextView) lastTabView
							.findViewById(R.id.text_c_title_item_name);
					// The clicked tab still has its unselected colors, so copying them resets the
					// previous tab. Clicking the selected tab copies white onto itself.
					lastTextView.setTextColor(thisTextView.getTextColors());

					// 设置点击移动效果
					setSlideSizeLocation(thisTextView.getWidth(),
							itemView.getLeft());

					// 移动动画结束后再把当前标签置为白色
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								thisTextView.setTextColor(Color.WHITE);
								break;
							}
						}
					};
					// Unlike the first placement, this slide uses the tab's measured width and
					// left edge. With SlideTime 250, the tab turns white 500 ms after the click,
					// once the 250 ms slide has ended.
					handler.sendEmptyMessageDelayed(1, SlideTime * 2);

					// Stored after the slide starts, so the next click resets this tab.
					lastTabViewID = itemView.getId();
					// 通知栏目切换
					SwitchListener.onSubTitleSwitchListener(currentIndex,
							ColumnTitleList.size());
				}
			});

			this.tabLinearLayout.addView(tabview);
		}

		// 计算剩余空间
		this.WordsWidths = this.WordSize * this.WordsNum; // 动态的计算字的宽度
		this.SpaceWidths = this.SpaceWidth * this.ColumnTitleList.size();
		// Example: screen 720; WordSize 30 over 20 characters gives 600; five tabs with SpaceWidth
		// 20 give 100; two 40px arrows give 80. OtherSpace is then 720-780=-60, so the right arrow
		// appears and the tabs are left-aligned.
		this.OtherSpace = this.ScreenWidth
				- (this.WordsWidths + this.SpaceWidths)
				- getImageViewWidth(this.arrow_left) * 2;

		// Zero or more means the estimate fits, so both arrows hide and the tabs are centered.
		if (this.OtherSpace >= 0) {
			this.arrow_left.setVisibility(View.INVISIBLE);
			this.arrow_right.setVisibility(View.INVISIBLE);
			this.tabLinearLayout.setGravity(Gravity.CENTER);

		} else {
			// 没有空间不需要居中设置
			// 右边显示
			this.arrow_left.setVisibility(View.INVISIBLE);
			this.arrow_right.setVisibility(View.VISIBLE);
			this.tabLinearLayout.setGravity(Gravity.LEFT);

		}

		// The first placement uses the loop's estimates. SlideFromX is still 0 here, so the
		// highlight slides in from the left edge.
		setSlideSizeLocation(FirstSlideWidth, FirstSlideToX);
		this.mImageView.setVisibility(View.VISIBLE);

		// 使用GestureDetector判断滑动手势
		this.mHorizontalScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

	}

	// 设置点击移动效果
	// 设置画布宽度 和移动属性
	public void setSlideSizeLocation(int toWidth, int SlideToX) {
		// 重新设置画布
		ImageView newImageView = getNewImageView(mContext, this.mImageView,
				toWidth, this.SlideHeight);
		// Both views are removed and added back image first, so the tabs are drawn above the
		// highlight in the FrameLayout. The new image takes the old one's layout params.
		mFrameLayout.removeView(mImageView);
		mFrameLayout.removeView(tabLinearLayout);
		mFrameLayout.addView(newImageView, this.mImageView.getLayoutParams());
		mFrameLayout.addView(tabLinearLayout,
				tabLinearLayout.getLayoutParams());
		this.mImageView = newImageView;

		// 设置移动属性
		TranslateAnimation animation = new TranslateAnimation(SlideFromX,
				SlideToX, 0, 0);
		animation.setDuration(this.SlideTime);// 设置动画持续时间
		// Keeps the image drawn at the target after the animation. Its laid-out position does not
		// move, which is why SlideFromX carries the offset.
		animation.setFillAfter(true);
		mImageView.startAnimation(animation);

		// 重新设置初始化位置
		this.SlideFromX = SlideToX;
	}

	/**
	 * Requires imageView to hold a BitmapDrawable, or the cast throws. Scales the bitmap to
	 * newWidth by newHeight; for example, a 10x40 bitmap resized to 200x50 uses scales 20 and
	 * 1.25.
	 */
	public ImageView getNewImageView(Context context, ImageView imageView,
			int newWidth, int newHeight) {

		// 获得Bitmap对象
		Bitmap oldbm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

		// 获得图片的宽高
		int width = oldbm.getWidth();
		int height = oldbm.getHeight();

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float widthScale = (float) newWidth / width;
		float heightScale = (float) newHeight / height;

		// 取得想要缩放的matrix参数
		matrix.postScale(widthScale, heightScale);

		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(oldbm, 0, 0, width, height, matrix,
				true);

		ImageView newImageView = new ImageView(context);
		newImageView.setImageBitmap(newbm);

		return newImageView;
	}

	/**
	 * 获取ImageView宽度
	 * 
	 * @param imageView
	 * @return int iViewWidth
	 */
	public int getImageViewWidth(ImageView imageView) {
		// Returns 0 when the drawable is missing or is not a BitmapDrawable, because the exception
		// is caught.
		int iViewWidth = 0;
		try {
			Drawable drawImage = imageView.getDrawable();
			BitmapDrawable bd = (BitmapDrawable) drawImage;
			Bitmap bitmapOrg = bd.getBitmap();

			iViewWidth = bitmapOrg.getWidth();
		} catch (Exception e) {
			e.getMessage();
		}

		return iViewWidth;
	}

	/**
	 * 获取ImageView高度
	 * 
	 * @param imageView
	 * @return int iViewHeight
	 */
	public int getImageViewHeight(ImageView imageView) {
		// Same fallback as the width: 0 on any failure.
		int iViewHeight = 0;
		try {
			Drawable drawImage = imageView.getDrawable();
			BitmapDrawable bd = (BitmapDrawable) drawImage;
			Bitmap bitmapOrg = bd.getBitmap();

			iViewHeight = bitmapOrg.getHeight();
		} catch (Exception e) {
			e.getMessage();
		}

		return iViewHeight;
	}


	public interface OnColumnTitleSwitchListener {
		public void onSubTitleSwitchListener(int pageID, int pageCount);
	}
	// 栏目切换监听
	protected OnColumnTitleSwitchListener SwitchListener;

	public void setOnColumnTitleSwitchListener(OnColumnTitleSwitchListener listen) {
		SwitchListener = listen;
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Sets the arrows from the width estimate first.
			if (OtherSpace >= 0) {
				// 有剩余空间，两边按钮都隐藏
				arrow_left.setVisibility(View.INVISIBLE);
				arrow_right.setVisibility(View.INVISIBLE);
			} else {
				arrow_left.setVisibility(View.VISIBLE);
				arrow_right.setVisibility(View.VISIBLE);
			}
			// A horizontal move over 100px overrides that: moving left shows only the left arrow,
			// and moving right shows only the right arrow.
			if (e1.getX() - e2.getX() > 100) {
				arrow_left.setVisibility(View.VISIBLE);
				arrow_right.setVisibility(View.INVISIBLE);
			} else if (e2.getX() - e1.getX() > 100) {
				arrow_left.setVisibility(View.INVISIBLE);
				arrow_right.setVisibility(View.VISIBLE);
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Created with the field initializers, so it exists before any touch event reaches
	 * dispatchTouchEvent.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			new MyOnGestureListener());

	/**
	 * group里面的child被点击都会触发这个事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 同时交给手势检测和滚动视图处理
		mGestureDetector.onTouchEvent(ev);
		// Needs setTabBar to have run, since mHorizontalScrollView is set there.
		mHorizontalScrollView.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
