/*
 * Loads a unit's data on a background thread, then shows its first subtitle's courses as pages of
 * CourseFragment.CANSEE items, one page at a time, beside a column of page icons. When the unit
 * has more than one subtitle, a column of buttons is shown, and focusing one swaps in that
 * subtitle's courses. Three CourseFragment instances (show, previous, next) are rotated, so that
 * up or down at the edge of the visible page wraps to the neighbouring page. Key handling waits
 * for loading to finish and drops presses that come too close together. Pressing back twice within
 * two seconds broadcasts "stop" and ends the process.
 */
package com.zalrevia.ott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lecloud.common.cde.LeCloud;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.SubtitleEntity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.fragment.CourseFragment;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.util.view.UtilToast;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.ArrayList;

public class CourseActivity extends BaseActivity implements OnFocusChangeListener{
	private LinearLayout ll_unit,ll_page;
	/**
	 * maxPage is the index of the last page, not the page count, so a single page gives 0.
	 */
	private int currentPage=0,maxPage=0;
	private CourseFragment show,previous,next;
	/**
	 * Time of the last accepted key press; presses arriving within interval ms of it are swallowed
	 * by onKeyDown.
	 */
	private long time=0;
	private int interval=500;
	/**
	 * Set only after initC completes without throwing; until then onKeyDown passes every key to
	 * the base class.
	 */
	private boolean isFinish=false;
	private ArrayList<CourseEntity> data_course;
	private ArrayList<ArrayList<CourseEntity>> page_data_course;
	private UnitEntity root_data;
	private boolean isMy;
	private ArrayList<Button> btn_list;
	private int[] bt_Bg={R.drawable.bt_course_unit_n,R.drawable.bt_course_unit_y};
	private static final int bottomMargin=5,allowMax=17;//页号图标的下边距,页号超过allowMax时按权重平分
	private ArrayList<ImageView> page_list;
	/**
	 * True while a subtitle button holds focus, so the d-pad keys are left to the framework's own
	 * focus movement.
	 */
	private boolean isUnitFocus = false;
	private Handler handler;
	private int currentUnit=0;
	/**
	 * While set, onFocusChange ignores callbacks until noFocusCount reaches two, so focus moved by
	 * a page turn does not switch the subtitle.
	 */
	private boolean isNoFocus=false;
	private int noFocusCount=0;
	@Override
	protected void downloadsucceedCallback(BeanImage bean) {
		// The bean's tag must be a PayforDialog2, or this cast throws; the download result is
		// forwarded to that dialog.
		PayforDialog2 pd=(PayforDialog2)bean.getTag();
		pd.downQrcodeSuccess();
	}
	@Override
	protected void downloadFailCallback(BeanImage bean) {
		PayforDialog2 pd=(PayforDialog2)bean.getTag();
		pd.downQrcodeFail();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course2);
		// Paired with LeCloud.destory in onDestroy.
		LeCloud.init(this);
		isUnifyProgressing=true;
		// Created on the main thread, so the runnables posted by the download thread and the exit
		// timers run there.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				}
			}
		};
		UtilToast.init(this);
		UtilCount.onEvent(this, "1", "enter_course_page_count");
		initRequest();
	}
	@Override
	protected void onDestroy() {
		LeCloud.destory();
		super.onDestroy();
	}
	@Override
	public void hasConnect() {

	}
	@Override
	public void disConnect() {
		
	}
	
	//请求数据
	private void initRequest(){
		Intent intent = getIntent();
		intent.getStringExtra("unitID");
		isMy= intent.getBooleanExtra("unit_isMy", false);
		Thread t=new ThreadDownload(){
			public void run() {
				super.run();
				// Runs on the download thread, since network access cannot block the UI.
				String response=UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(14, "36"),"info-net",5,5000);
				try {
					// On a parse failure the spinner stays visible and isFinish stays false, so
					// the screen stays inert apart from back handling by the base class.
					root_data=UtilJson.parseSmallUnit(response);
				} catch (Exception e) {
					Logger.e("info-json", e);
					return;
				}
				// Starts with the first subtitle, which matches currentUnit's initial value of 0.
				data_course=root_data.getSubtitle().get(0).getList();
				handler.post(new Runnable(){
					@Override
					public void run() {
						try{
							// Any exception in building the views leaves isFinish false, so keys
							// keep going to the base class.
							initC();
							isFinish=true;
						}catch(Exception e){
							Logger.e("info-courseactivity-init", e);
							isFinish=false;
						}
					}
				});
			};
		};
		t.start();
	}
	//数据获取完了，初始化
	private void initC(){
		findViewById(R.id.pb_course_activity_category).setVisibility(View.GONE);
		ll_page=(LinearLayout)findViewById(R.id.ll_page_course);
		split();
		page_list=new ArrayList<ImageView>();
		// Each icon's equal share. With more than allowMax + 1 pages, for example 19, icons get
		// zero height and weight 1/19 so they split the column instead of overflowing it.
		float weight=1.0f/page_data_course.size();
		for(int i=0;i<page_data_course.size();i++){
			ImageView iv=new ImageView(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(maxPage>allowMax){
				params.height=0;
				params.weight=weight;
			}
			iv.setLayoutParams(params);
			iv.setFocusable(false);
			if(currentPage==i){
				iv.setImageResource(R.drawable.page_icon_y_course);
			}else{
				iv.setImageResource(R.drawable.page_icon_n_course);
			}
			page_list.add(iv);
			ll_page.addView(iv);
		}
		// With a single page, all three fragments hold page 0, because getPrevious and getNextPage
		// both wrap to 0.
		show=CourseFragment.newInstance(page_data_course.get(currentPage), isMy);
		previous=CourseFragment.newInstance(page_data_course.get(getPrevious()), isMy);
		next=CourseFragment.newInstance(page_data_course.get(getNextPage()), isMy);
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		// Only show is attached; previous and next wait until a page turn swaps one of them in.
		ft.replace(R.id.space_fragement_course,show);
		ft.commitAllowingStateLoss();
		//二级科目
		ll_unit=(LinearLayout)findViewById(R.id.ll_unit_activity_course_and_shop);
		btn_list=new ArrayList<Button>(6);
		if(root_data.getSubtitle().size()>1){
			int margin=10;
			for(int i=0;i<root_data.getSubtitle().size();i++){
				Button bt=(Button)View.inflate(this, R.layout.view_button_course_column2, null);
				bt.setText(root_data.getSubtitle().get(i).getName());
				// Each id is offset by i, so neighbouring buttons get distinct ids for the focus
				// links below.
				bt.setId((int)System.currentTimeMillis()+i);
				bt.setFocusable(true);
				bt.setOnFocusChangeListener(this);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin=margin;
				lp.topMargin=margin;
				lp.leftMargin=margin;
				lp.rightMargin=margin;
				bt.setLayoutParams(lp);
				btn_list.add(bt);
				ll_unit.addView(bt);
				if(i==0){
					// The first button's up target and the last button's down target point to
					// themselves, so vertical focus stays inside the column.
					bt.setNextFocusUpId(bt.getId());
					bt.setBackgroundResource(bt_Bg[1]);
				}else{
					bt.setBackgroundResource(bt_Bg[0]);
				}
				if(i==root_data.getSubtitle().size()-1){
					bt.setNextFocusDownId(bt.getId());
				}
			}
			for(int i=1;i<btn_list.size();i++){
				btn_list.get(i-1).setNextFocusDownId(btn_list.get(i).getId());
				btn_list.get(i).setNextFocusUpId(btn_list.get(i-1).getId());
			}
			findViewById(R.id.hsv_scrollBar_activity_course_and_shop).setVisibility(View.VISIBLE);
		}
	}
	//分页
	private void split(){
		page_data_course=new ArrayList<ArrayList<CourseEntity>>();
		int count=0;
		ArrayList<CourseEntity> temp=null;
		// For example, with CANSEE at 6 and 14 courses, pages of 6, 6 and 2 are built and maxPage
		// becomes 2.
		for(CourseEntity e:data_course){
			if(count==0){
				temp=new ArrayList<CourseEntity>(CourseFragment.CANSEE);
				page_data_course.add(temp);
			}
			temp.add(e);
			count++;
			if(CourseFragment.CANSEE==count){
				count=0;
			}
		}
		if(page_data_course.isEmpty()){//没有课程也有一页(空的)
			page_data_course.add(new ArrayList<CourseEntity>(CourseFragment.CANSEE));
		}
		maxPage=page_data_course.size()-1;
	}
	
	private void changeUnit(int index){
		currentUnit=index;
		data_course=root_data.getSubtitle().get(index).getList();
		currentPage=0;
		split();
		changeUnitPage();
	}
	private void changeUnitPage(){
		float weight=1.0f/(maxPage+1);
		ll_page.removeAllViews();
		// Existing ImageViews are reused. When the new subtitle has fewer pages, the surplus icons
		// stay in page_list but are not re-added to ll_page.
		if((page_list.size()-1)>maxPage){
			//减
			for(int i=0;i<page_list.size();i++){
				ImageView iv=page_list.get(i);
				if(i<=maxPage){
					setllPage(weight, i, iv);
				}
			}
		}else if((page_list.size()-1)<maxPage){
			//增
			ImageView iv=null;
			for(int i=0;i<page_data_course.size();i++){
				if(i<page_list.size()){
					iv=page_list.get(i);
				}else{
					iv=new ImageView(this);
					page_list.add(iv);
				}
				setllPage(weight, i, iv);
			}
		}else{
			//保持个数
			for(int i=0;i<page_data_course.size();i++){
				ImageView iv=page_list.get(i);
				setllPage(weight, i, iv);
			}
		}
		// Rotates the fragments as a backward page turn does, then reloads all three, since the
		// subtitle has changed.
		CourseFragment t=next;
		next=show;
		show=previous;
		previous=t;
		show.setData(page_data_course.get(currentPage));
		previous.setData(page_data_course.get(getPrevious()));
		next.setData(page_data_course.get(getNextPage()));
		show.setNoFocus(true);
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		ft.setCustomAnimations(R.anim.left_enter, R.anim.right_out);
		ft.replace(R.id.space_fragement_course,show);
		ft.commitAllowingStateLoss();
	}

	private void setllPage(float weight, int i, ImageView iv) {
		// Keeps any layout params the icon already has, so reused icons keep their earlier weight
		// unless it is overwritten here.
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) iv.getLayoutParams();
		if(params==null){
			params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if(maxPage>allowMax){
			params.height=0;
			params.weight=weight;
		}
		params.bottomMargin=bottomMargin;
		iv.setLayoutParams(params);
		iv.setFocusable(false);
		if(currentPage==i){
			iv.setImageResource(R.drawable.page_icon_y_course);
		}else{
			iv.setImageResource(R.drawable.page_icon_n_course);
		}
		ll_page.addView(iv);
	}

	private void changeFragment(int in,int out){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		ft.setCustomAnimations(in, out);
		ft.replace(R.id.space_fragement_course,show);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CourseFragment t=null;
		// Ignores keys until initC has finished, because the fragments and lists are still null.
		if(!isFinish){
			return super.onKeyDown(keyCode, event);
		}
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			long l=System.currentTimeMillis();
			// Only accepted presses update time, so holding a key lets through at most one press
			// per 500 ms.
			if((l-time)<interval){
				return true;
			}
			time=l;
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				exit_main();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(isUnitFocus){
					return false;
				}
				if(show.isLeft()){
					try{
						// With only one subtitle btn_list is empty, and get throws; the empty
						// catch leaves focus where it is.
						btn_list.get(currentUnit).requestFocus();
					}catch(Exception e){}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if(isUnitFocus){
					return false;
				}
				if(show.isUp()){
					// A single page has nothing to turn to, so the key is consumed without any
					// change.
					if(maxPage==0){
						return true;
					}
					// When show.isUp() is true, the fragments rotate backwards and the page wraps.
					// With maxPage 2 and currentPage 0, currentPage becomes 2, and t, the new
					// previous, is loaded with page 1.
					int r=3;
					t=next;
					next=show;
					show=previous;
					previous=t;
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_n_course);
					minusPage();
					t.setData(page_data_course.get(getPrevious()));
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_y_course);
					show.setRequestFocusId(r);
					try{
						// Set before requestFocus, so the focus changes it causes do not count as
						// the user picking a subtitle; it is cleared again when the request
						// throws.
						isNoFocus=true;
						btn_list.get(currentUnit).requestFocus();
					}catch(Exception e){
						isNoFocus=false;
					}
					changeFragment(R.anim.up_enter, R.anim.down_out);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(isUnitFocus){
					return false;
				}
				if(show.isDown()){
					if(maxPage==0){
						return true;
					}
					// Mirror of the up case: at currentPage 2 of maxPage 2 the page wraps to 0,
					// and t, the new next, gets page 1.
					int r=0;
					t=previous;
					previous=show;
					show=next;
					next=t;
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_n_course);
					addPage();
					t.setData(page_data_course.get(getNextPage()));
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_y_course);
					show.setRequestFocusId(r);
					try{
						isNoFocus=true;
						btn_list.get(currentUnit).requestFocus();
					}catch(Exception e){
						isNoFocus=false;
					}
					changeFragment(R.anim.down_enter, R.anim.up_out);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				// Shares isExit with exit_main, but ends only this activity through finish()
				// instead of broadcasting.
				if(isExit){
					finish();
				}else{
					Toast.makeText(this, "再次点击\"返回\"键，退出应用", Toast.LENGTH_SHORT).show();
					isExit=true;
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isExit=false;
						}
					}, 2000L);
					return true;
				}
				break;
			default:
				break;
			}
		}
		// Keys that reach here are reported as unconsumed, so default handling still applies.
		return false;
	}
	
	private int addPage(){
		currentPage=currentPage+1;
		// Wraps forward: past maxPage returns to 0.
		if(currentPage>maxPage){
			currentPage=0;
		}
		return currentPage;
	}
	private int minusPage(){
		currentPage=currentPage-1;
		// Wraps backward: below 0 jumps to maxPage.
		if(currentPage<0){
			currentPage=maxPage;
		}
		return currentPage;
	}
	/**
	 * Same wrapping as addPage, but without changing currentPage.
	 */
	private int getNextPage(){
		int i=currentPage+1;
		if(i>maxPage){
			i=0;
		}
		return i;
	}
	private int getPrevious(){
		int i=currentPage-1;
		if(i<0){
			i=maxPage;
		}
		return i;
	}
	private boolean isExit=false;

	@Override
	public void onFocusChange(View v, boolean b) {
		if(isFinishing()){//退出时移除页面, 焦点落到科目上, 不是换科目
			return;
		}
		// Swallows exactly two callbacks, the focus loss and the focus gain caused by one
		// requestFocus, then resets the counter.
		if(isNoFocus){
			noFocusCount++;
			if(noFocusCount==2){
				isNoFocus=false;
				noFocusCount=0;
			}
			return ;
		}
		Button bt=(Button)v;
		if(b==true){
			isUnitFocus=true;
			bt.getPaint().setFakeBoldText(true);
			bt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_large));
			// Stays 0 if the view is not found in btn_list.
			int cf=0;
			for(int i=0;i<btn_list.size();i++){
				if(bt==btn_list.get(i)){
					cf=i;
					break;
				}
			}
			// Refocusing the current subtitle keeps its pages and position.
			if(cf!=currentUnit){//可能相同
				btn_list.get(currentUnit).setBackgroundResource(bt_Bg[0]);
				btn_list.get(cf).setBackgroundResource(bt_Bg[1]);
				changeUnit(cf);
			}
		}else{
			isUnitFocus=false;
			bt.getPaint().setFakeBoldText(false);
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_shrink));
		}
	}
	//back
	public void exit_main() {
		if (!isExit) {
			isExit = true;
			UtilToast.show("再次点击\"返回\"键，退出应用");
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isExit = false;
				}
			}, 2000L);
		} else {
			// The second press within the two-second window broadcasts "stop" app-wide;
			// System.exit runs 400 ms after that broadcast is sent.
			Intent intent = new Intent("stop");
			getApplication().sendBroadcast(intent);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					System.exit(0);
				}
			}, 400L);
		}
	}
}
