/*
 * Shows one application as a focusable tile in the all-apps grid, sized from MainLauncherData
 * after inflation, with an optional new-install badge in the top right. The icon comes through
 * BitmapCache and AppIconLoadTask, and touch down swaps in a pressed form of it. Gaining focus
 * plays a key sound, scales the icon up around its centre and adds a selected background. A click
 * launches the app through AllAppActivity and clears its new-install mark, while a long click or
 * the MENU key opens a DialogPopView in a RuiAlertDialog. For these actions the view's tag must
 * hold the AppInfo, and its context must be an AllAppActivity.
 */
package com.dorletec.tv.launcher.allapp.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rui.launcher.common.utils.RUtilities;
import com.dorletec.tv.launcher.DialogPopView;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.allapp.AllAppActivity;
import com.dorletec.tv.launcher.allapp.AppInfo;
import com.dorletec.tv.launcher.allapp.ItemInfo;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCache;
import com.dorletec.tv.launcher.allapp.bitmap.BitmapCallback;
import com.dorletec.tv.launcher.audio.AudioUtil;
import com.dorletec.tv.launcher.data.MainLauncherData;
import com.dorletec.tv.launcher.dialog.RuiAlertDialog;

public class AppIcon extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener{

    private ImageView appView;
    private TextView appTitle;
    private ItemInfo info;
    private ImageView topRightView;
    private BitmapCache bitmapCache;
    private MainLauncherData mld;
    private static final int ANIMA_DURATION = 500;
    /**
     * Scales from 100% to 110% about the view's centre; the pivot of 0.5 relative to self keeps
     * the icon centred while it grows.
     */
    private Animation DEFAULT_FOCUSANIMA = new ScaleAnimation(1.0f, 1.1f, 1.0f,
            1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
    private Animation DEFAULT_UNFOCUSANIMA = new ScaleAnimation(1.1f, 1.0f,
            1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    private Animation focusAnimation;
    private Animation unFocusAnimation;

    public AppIcon(Context context) {
        super(context);
        init();
    }

    /**
     * The XML-inflation constructor; it fetches the shared BitmapCache and MainLauncherData that
     * onFinishInflate and setIcon read.
     */
    public AppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapCache = BitmapCache.getInstance();
        mld = MainLauncherData.getInstance(context.getApplicationContext());
        init();
    }
    private void init(){
        setClickable(true);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        DEFAULT_FOCUSANIMA.setDuration(ANIMA_DURATION);
        DEFAULT_FOCUSANIMA.setFillAfter(true);
        DEFAULT_UNFOCUSANIMA.setDuration(ANIMA_DURATION);
        DEFAULT_FOCUSANIMA.setFillAfter(true);
        focusAnimation = DEFAULT_FOCUSANIMA;
        unFocusAnimation = DEFAULT_UNFOCUSANIMA;
    }

    /**
     * Runs once the child views exist, so the lookups succeed. The tile takes the item size, and
     * the icon takes the icon size, pushed down by the top padding and inset 10 px on each side.
     * The badge takes the download-icon size.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        appView = (ImageView) findViewById(R.id.app_icon);
        topRightView = (ImageView) findViewById(R.id.top_right_icon);
        appTitle = (TextView) findViewById(R.id.app_title);
        int itemW = mld.getAppItemWidth();
        int itemH = mld.getAppItemHeight();
        int iconW = mld.getIconItemWidth();
        int iconH = mld.getIconItemHeight();
        int dwIconW = mld.getAppdownLoadIconWidth();
        int dwIconH = mld.getAppdownLoadIconHeight();
        int paddingTop = mld.getAppdownLoadPaddintTop();
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(itemW, itemH);
        setLayoutParams(vlp);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) appView
                .getLayoutParams();
        lp.width = iconW;
        lp.height = iconH;
        lp.setMargins(0, paddingTop, 0, 0);
        appView.setLayoutParams(lp);
        appView.setPadding(10, 10, 10, 10);

        RelativeLayout.LayoutParams downLoadLp = (RelativeLayout.LayoutParams) topRightView
                .getLayoutParams();
        downLoadLp.width = dwIconW;
        downLoadLp.height = dwIconH;
        topRightView.setLayoutParams(downLoadLp);
    }

    public void setTitle(CharSequence title) {
        appTitle.setText(title);
    }

    /**
     * A cached bitmap is shown at once. Null (a new load) clears the image until the callback sets
     * it, and the default icon (a load already pending) leaves the current image alone. Each call
     * builds a new callback object, so repeated calls during one pending load each add another
     * entry for the key.
     */
    public void setIcon(ItemInfo info) {
        this.info = info;
        if (info instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) info;
            AppIconLoadTask task = new AppIconLoadTask(appInfo);
            Bitmap bitmap = bitmapCache.loadBitmap(task,
                    new BitmapCallback(){

                        @Override
                        public void callBack(String key, Bitmap bitmap) {
                            appView.setImageBitmap(bitmap);
                        }
                        
                    });
            if(bitmap != bitmapCache.getDefaultBitmap())
                appView.setImageBitmap(bitmap);

        }
        setOnClickListener(this);
        setOnLongClickListener(this);
    }
    
    private void setPressedIcon(){
    	if (info instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) info;
            AppIconLoadTask task = new AppIconLoadTask(appInfo);
            Bitmap bitmap = bitmapCache.loadBitmap(task,
                    new BitmapCallback(){

                        @Override
                        public void callBack(String key, Bitmap bitmap) {
                            appView.setImageBitmap(bitmap);
                        }
                    });
            if(bitmap != null && bitmap != bitmapCache.getDefaultBitmap())
            		appView.setImageBitmap(IconView.toDownLightBitmap(bitmap));

        }
    }

    /**
     * Only NEW_INSTALLED_APP sets the badge image; other types change visibility only, and hidden
     * means GONE, so the badge takes no space.
     */
    public void setTopRightIconVisibility(boolean show , int type) {
        if(type == AppIcon.NEW_INSTALLED_APP){
            topRightView.setImageResource(R.drawable.new_app_notify);
        }
        topRightView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static final int NEW_INSTALLED_APP = 1;
    
    public boolean onTouchEvent(MotionEvent ev) {
    	int action = ev.getAction();
    	// DOWN swaps in the pressed icon and UP or CANCEL restores the normal one through setIcon.
    	switch(action & MotionEvent.ACTION_MASK){
    	  case MotionEvent.ACTION_DOWN:
    		  setPressedIcon();
    		  break;
    	  case MotionEvent.ACTION_UP:
    	  case MotionEvent.ACTION_CANCEL:
    		  setIcon(info);
    		  break;
    	}
    	// Passing the event to super keeps the click and long-click detection that triggers
    	// onClick and onLongClick.
    	return super.onTouchEvent(ev);
    }
    	

	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		return super.dispatchTouchEvent(ev);  
	} 
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return super.onInterceptTouchEvent(ev);
    }
    

	@Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(gainFocus){
            AudioUtil.getInstance(getContext()).play("keyWater");
            startFocusAnimation();
        }else{
            startUnFocusAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // A touch click cannot focus a view that is not focusable in touch mode, so this is
        // enabled just long enough for requestFocus, which also runs the focus animation. The app
        // is launched only if focus was taken.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setFocusableInTouchMode(false);
    	if(isFocused()){
    		// The tag must hold the AppInfo, which supplies the component used to clear the
    		// new-install record and the intent to launch.
    		AppInfo app = (AppInfo) getTag();
    		setTopRightIconVisibility(false, AppIcon.NEW_INSTALLED_APP);
    		RUtilities.removeNewInstalledApp(getContext(),app.componentName.flattenToShortString());
    		((AllAppActivity) getContext()).startActivitySafely(app.getIntent(), app);
    	}
    }

    @Override
    public boolean onLongClick(View v) {
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setFocusableInTouchMode(false);
    	if(isFocused()){
    		AppInfo app = (AppInfo) getTag();
    		setTopRightIconVisibility(false, AppIcon.NEW_INSTALLED_APP);
    		RUtilities.removeNewInstalledApp(getContext(),app.componentName.flattenToShortString());
    		// The dialog is shown first, then the pop view is given the dialog and the window is
    		// resized from the popViewWidth and popViewHeight dimensions.
    		DialogPopView popView = (DialogPopView) LayoutInflater.from(getContext()).inflate(R.layout.dialogview, null);
            popView.setInfo(app);
            RuiAlertDialog.Builder builder = new RuiAlertDialog.Builder(getContext());
            builder.setView(popView);
            RuiAlertDialog dialog = builder.create();
            dialog.show();
            popView.setDialog(dialog);
            Window dialogWindow = dialog.getWindow();
            int width=(int) getResources().getDimension(R.dimen.popViewWidth);
            int height=(int) getResources().getDimension(R.dimen.popViewHeight);
            dialogWindow.setLayout(width, height);
    	}
    	// Always reports the long click as consumed, even when focus was not taken.
    	return true;
    }
    
    private void startFocusAnimation(){
        // Clears any animation on the tile itself, then starts the scale on the icon view.
        clearAnimation();
        if (focusAnimation != null) {
            appView.startAnimation(focusAnimation);
            appView.setBackgroundResource(R.drawable.selected_bg);
        }
    }

    private void startUnFocusAnimation(){
        clearAnimation();
        if (unFocusAnimation != null) {
            appView.startAnimation(unFocusAnimation);
            appView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// MENU opens the same dialog as a long click without clearing the new-install badge, and
		// it is consumed whether or not the tile is focused.
		case KeyEvent.KEYCODE_MENU:
			if(isFocused()){
	    		final AppInfo app = (AppInfo) getTag();
	    		DialogPopView popView = (DialogPopView) LayoutInflater.from(getContext()).inflate(R.layout.dialogview, null);
	            popView.setInfo(app);
	            RuiAlertDialog.Builder builder = new RuiAlertDialog.Builder(getContext());
	            builder.setView(popView);
	            RuiAlertDialog dialog = builder.create();
	            dialog.show();
	            popView.setDialog(dialog);
	            Window dialogWindow = dialog.getWindow();
	            int width=(int) getResources().getDimension(R.dimen.popViewWidth);
	            int height=(int) getResources().getDimension(R.dimen.popViewHeight);
	            dialogWindow.setLayout(width, height);
	    	}
			handled = true;
			break;
		default:
			// Other keys fall through to RelativeLayout, so normal key handling still applies.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}	


}
