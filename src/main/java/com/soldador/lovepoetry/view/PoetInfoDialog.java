/*
 * Builds and shows the poet card. createDialog shows a new dialog first, because onCreate, which
 * runs during show(), inflates the layout and looks up the views. Only after that are the poet's
 * names, dates, biography, nickname origin and level badge filled in. The card image is then
 * requested from NetImageUtils with a callback that places the bitmap. setParams sizes the window
 * to the full screen width and to the screen height minus the status bar.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.image.NetImageUtils;
import com.soldador.lovepoetry.image.NetImageUtils.ImageCallback;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

/**
 * Poet card covering the screen below the status bar. It is created and filled by
 * createDialog and closed by any touch.
 */
public class PoetInfoDialog extends Dialog{
	private Context mContext;
	private View mRlBg;
	private int mStyle;
	private static final String TAG="PoetInfoDialog";
	private TextView mTvName,mTvAge,mTvPoetNamed,mTvPoetNickname,mTvScale,mTvCallName,mTvCallNameOrigin,mTvBiography;
	private ImageView mIvpicture;
	private RelativeLayout mRlphotoFrame;
	
	public PoetInfoDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		this.mContext = context;
	}

	public PoetInfoDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public PoetInfoDialog(Context context, int theme, int style) {
		super(context, theme);
		this.mContext = context;
		this.mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_poet_details);
		init();
		setParams();
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		DebugLog.logd(TAG, "dispatchTouchEvent");
		// 任意触摸即关闭对话框
		if (isShowing()) {
			dismiss();
		}	
		
		// The event still goes through the normal dispatch after the dialog is dismissed.
		return super.dispatchTouchEvent(event);
	}
	
	private void init() {
		mRlphotoFrame = (RelativeLayout) findViewById(R.id.fl_poet_photo);
		mTvScale=(TextView) findViewById(R.id.tv_scale);
		mIvpicture=(ImageView) findViewById(R.id.iv_poet_picture);
		mTvName=(TextView) findViewById(R.id.tv_name);
		mTvAge=(TextView) findViewById(R.id.tv_age);
		mTvPoetNamed=(TextView) findViewById(R.id.tv_poet_named);
		mTvPoetNickname=(TextView) findViewById(R.id.tv_poet_nickname);
		mTvCallName=(TextView) findViewById(R.id.tv_poet_callname);
		mTvCallNameOrigin=(TextView) findViewById(R.id.tv_poet_name_origin);
		mTvBiography=(TextView) findViewById(R.id.tv_poet_biography);
		mRlBg=findViewById(R.id.rl_dialog);
		
	}

	private void setParams() {

		// 获取窗口属性
		WindowManager.LayoutParams lay = getWindow().getAttributes();

		// 取屏幕宽高
		int screenHeight = DeviceUtil.getScreenHeight(mContext);
		int screenWidth = DeviceUtil.getScreenWidth(mContext);
		Rect frame= new Rect();
		//取得窗口可见区域
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		//取得状态栏的高度
		int statusBarHeight= frame.top; 
		
		// For example, a 1920-pixel screen with a 72-pixel status bar gives a height of 1848.
		lay.height = screenHeight-statusBarHeight;
		lay.width = screenWidth;
		setWindowDeploy();
	}

	public void setWindowDeploy() {
		this.getWindow().setWindowAnimations(R.style.lan_DialogWindowAnim);
	}
	
	public void setBackground(int resid) {
		mRlBg.setBackgroundDrawable(mContext.getResources().getDrawable(resid));
	}
	
	public static PoetInfoDialog createDialog(Context context,Poet poet) {
		PoetInfoDialog dialog=new PoetInfoDialog(context);
		
		dialog.show();
		
		dialog.mTvName.setText(poet.poetName);
		
		dialog.mTvPoetNamed.setText(poet.extra);
		dialog.mTvAge.setText("("+poet.birth2death+")");
		dialog.mTvPoetNickname.setText(poet.call);
		dialog.mTvCallName.setText(poet.nickname);
		dialog.mTvBiography.setText(poet.xiaoZhuan);
		
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#A34D00"));
		String nickOrigin = context.getString(R.string.nickDesc)+poet.nickDesc;
		SpannableStringBuilder nickOriginBuilder = new SpannableStringBuilder(nickOrigin);
		// Only characters 0 to 4 get the color. These fall within the nickDesc resource prefix
		// when that prefix is at least five characters long. A combined string shorter than five
		// characters makes setSpan throw IndexOutOfBoundsException.
		nickOriginBuilder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		dialog.mTvCallNameOrigin.setText(nickOriginBuilder);
		
		dialog.mTvScale.setText("Lv"+Poet.countLevel(poet.hasStar));
		// The level badge is hidden only for a poet who has no stars and has not been read; either
		// condition on its own keeps the badge visible.
		if (poet.hasStar <= 0 && !poet.isRead) {
			dialog.mTvScale.setVisibility(View.GONE);
		} else {
			dialog.mTvScale.setVisibility(View.VISIBLE);
		}
		dialog.mIvpicture.setVisibility(View.VISIBLE);
		dialog.mRlphotoFrame.setBackgroundResource(R.drawable.card_bg);
		// The placeholder drawable is passed along with the callback, and the callback sets the
		// loaded bitmap only when its path equals the view's tag.
		NetImageUtils.setThumbnailImage(dialog.mContext, poet.card, dialog.mIvpicture,
				dialog.getImageCallback(dialog.mIvpicture),true, R.drawable.pic_defalt,NetImageUtils.OPTION_NORMAL);
		return dialog;
	}
	
	private ImageCallback getImageCallback(final ImageView imageView) {
		return new ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				// 只在图片仍对应当前视图时显示
				if (imagePath.equals(imageView.getTag().toString())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
	};
	
}
