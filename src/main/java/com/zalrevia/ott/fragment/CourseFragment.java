/*
 * Shows a course list as a TV-remote grid of six tiles, three in a top row and three in a bottom
 * row, and on click either plays a course or opens a purchase dialog. newInstance stores the data
 * and allocates the view arrays. onCreateView builds the tiles once and reuses that view. onStart
 * fills the tiles from the data, and onResume moves focus back onto a tile that still holds data.
 * onFocusChange keeps currentId on the focused tile, and the host reads it through the edge
 * queries (isLeft, isRight, isUp, isDown) and setRequestFocusId. The host activity must be a
 * BaseActivity, and its application a MyApp for playback.
 */
package com.zalrevia.ott.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevia.ott.activity.LeTvPlayerAct;
import com.zalrevia.ott.activity.MyApp;
import com.zalrevia.ott.activity.PayforDialog;
import com.zalrevia.ott.activity.PayforDialog2;
import com.zalrevia.ott.activity.VideoplayActivity;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.jdegdq.R;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.value.ValueStatic;

import java.util.ArrayList;

public class CourseFragment extends Fragment implements View.OnFocusChangeListener,View.OnClickListener
{
	/**
	 * When true, tiles show no corner badge and every click plays without checking free or ordered
	 * status.
	 */
	private boolean isMy;
	/**
	 * The six name TextViews, which take focus and clicks and carry each tile's ViewHolder as
	 * their tag; indices 0-2 are the top row and 3-5 the bottom row.
	 */
	private View[] video;
	private LinearLayout[] ll;
	private View view;
	
	public static final int CANSEE = 6;
	
	public static final float weight = 0.33333333f;
	
	/**
	 * Index of the last course in data; it is -1 for an empty list.
	 */
	private int maxId = 0;
	/**
	 * Index of the focused or requested tile, read by the edge queries and by onResume.
	 */
	private int currentId = 0;
	private boolean isNoFocus = false;
	
	private ArrayList<CourseEntity> data;
	
	/**
	 * @param data
	 * @param isMy
	 */
	public static CourseFragment newInstance(ArrayList<CourseEntity> data,boolean isMy) 
	{
		// The arrays are allocated only here, so an instance made any other way has null ll and
		// video and fails in onCreateView; a null data list fails at size().
		CourseFragment f = new CourseFragment();
		f.isMy = isMy;
		f.data = data;
		f.maxId = data.size()-1;
		f.ll = new LinearLayout[2];
		f.video = new View[CANSEE];
		return f;

	}
	
	/**
	 * @param data
	 */
	public synchronized void setData(ArrayList<CourseEntity> data) 
	{
		// The tiles are not redrawn here; the new list appears at the next onStart, when upData
		// runs.
		this.data = data;
		this.maxId = data.size()-1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// The view is inflated only once; on later calls the kept view is removed from its old
		// parent so it can be attached again.
		if(view == null)
		{
			view = inflater.inflate(R.layout.fragment_course_and_shop, container,false);
			ll[0] = (LinearLayout) view.findViewById(R.id.ll_up_fragment_course_video);
			ll[1] = (LinearLayout) view.findViewById(R.id.ll_down_fragment_course_video);
			ViewHolder vh;
			for (int i = 0; i < video.length; i++) 
			{
				vh = new ViewHolder();
				vh.view = inflater.inflate(R.layout.view_course_item2,null,false);
				// With getOneMaxIndex() equal to 2, tiles 0-2 go into the top row and tiles 3-5
				// into the bottom row.
				if(i <= getOneMaxIndex()) ll[0].addView(vh.view);
				else ll[1].addView(vh.view);
				// addView without params gives the child LinearLayout params, so the cast holds;
				// width 0 with weight one third splits each row evenly.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.view.getLayoutParams();
				lp.weight = weight;
				lp.width = 0;
				lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
				vh.view.setLayoutParams(lp);
				vh.id = i;
				
				vh.icon = (ImageView) vh.view.findViewById(R.id.img_video_course_item);
				vh.order = (ImageView) vh.view.findViewById(R.id.img_order_course_item);
				vh.focus = (ImageView) vh.view.findViewById(R.id.img_focus_course_item);
				vh.name = (TextView) vh.view.findViewById(R.id.tv_name_course_item);
				
				video[i] = vh.name;
				video[i].setTag(vh);
				vh.name.setOnClickListener(this);
				vh.name.setOnFocusChangeListener(this);
				// Ids are the time plus 10, 20 … 60, so the six tiles get distinct ids that the
				// next-focus links below can refer to.
				video[i].setId((int)System.currentTimeMillis()+(i+1)*10);
			}
			//上下焦点
			video[0].setNextFocusDownId(video[3].getId());
			video[3].setNextFocusUpId(video[0].getId());
			video[1].setNextFocusDownId(video[4].getId());
			video[4].setNextFocusUpId(video[1].getId());
			video[2].setNextFocusDownId(video[5].getId());
			video[5].setNextFocusUpId(video[2].getId());
			//第一行最右项向右跳到第二行首项
			video[2].setNextFocusRightId(video[3].getId());
		}
		else
		{
			 ((ViewGroup) view.getParent()).removeView( view );  
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private synchronized void upData()
	{
		// The image loading calls below need the host to be a BaseActivity.
		BaseActivity activity = (BaseActivity) getActivity();
		ViewHolder vh;
		for (int i = 0; i < video.length; i++) 
		{
			vh = (ViewHolder) video[i].getTag();
			// Tiles past the end of data become INVISIBLE, which keeps their space in the row, and
			// lose their course.
			if(i < data.size())
			{
				vh.view.setVisibility(View.VISIBLE);
				vh.ce = data.get(i);
				// Badge rule: none for "my" lists; otherwise corner2 if the parent package is
				// ordered, else corner1 if the course is free ("1"), else transparent.
				if(isMy)
				{
					vh.order.setImageResource(R.color.transparentcy);
				}
				else
				{
					if(data.get(i).getParent().getIsOrder())
					{
						vh.order.setImageResource(R.drawable.corner2);
					}
					else
					{
						if("1".equals(data.get(i).getIsFree()))
						{
							vh.order.setImageResource(R.drawable.corner1);
						}
						else
						{
							vh.order.setImageResource(R.color.transparentcy);
						}
					}
				}
				vh.name.setText(" "+vh.ce.getName()+" ");
				// The icon's tag holds the bean from the previous fill; it is passed to
				// removeSetImageView before the new bean replaces it.
				BeanImage bean = (BeanImage) vh.icon.getTag();
				if(bean != null)
				{
					activity.removeSetImageView(bean, vh.icon);
				}
				vh.icon.setTag(data.get(i).getBean());
				activity.setBitmap(vh.icon, data.get(i).getBean());
			}
			else
			{
				vh.view.setVisibility(View.INVISIBLE);
				vh.ce = null;
			}
		}
	}

	
	/**
	 * 最左边
	 * @return
	 */
	public boolean isLeft()
	{
		// True for tiles 0 and 3, the first tile of each row.
		return currentId == 0 || currentId == getOneMaxIndex() +1 ;
	}
	
	/**
	 * 最右边
	 * @return
	 */
	public boolean isRight()
	{
		// Also true on the last course, so with five courses (maxId 4), tile 4 counts as a right
		// edge.
		return currentId == getOneMaxIndex() || currentId == getTwoMaxIndex() ||currentId == maxId;
	}
	
	/**
	 * @return
	 */
	public boolean isUp()
	{
		return currentId < (getOneMaxIndex() + 1);
	}
	
	/**
	 * @return
	 */
	public boolean isDown()
	{
		// True when all data fits in the top row, or when focus is in the bottom row; for example
		// maxId 1 with currentId 0 gives true.
		return maxId < (getOneMaxIndex()+1) || currentId > getOneMaxIndex() ;
	}
	
	/**
	 * @return
	 */
	public int getCurrentId()
	{
		return currentId;
	}
	
	/**
	 * 是否为最后一项
	 * @return
	 */
	public boolean isDownRight()
	{
		return currentId == maxId;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(currentId == 0){
			currentId = 0;
		}else if(currentId == getOneMaxIndex()+1){
			if(maxId < getOneMaxIndex() +1){
				currentId = 0;
			}else{
				currentId = getOneMaxIndex()+1;
			}
		}else if(currentId == getOneMaxIndex()){
			if(maxId < getOneMaxIndex()){
				currentId = maxId;
			}else{
				currentId = getOneMaxIndex();
			}
		}else if(currentId == getTwoMaxIndex()){
			if(maxId < getTwoMaxIndex()){
				currentId = maxId;
			}else{
				currentId = getTwoMaxIndex();
			}
		}
		
		// A single setNoFocus(true) skips exactly one focus request and is then cleared.
		if(isNoFocus)
		{
			isNoFocus = false;
		}
		else
		{
			video[currentId].requestFocus();
		}
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// Tiles are filled here, before onResume requests focus on one of them.
		upData();
	}
	
	@Override
	public void onClick(View view) 
	{
		// The tag comes from the clicked name view, as set in onCreateView.
		final ViewHolder vh = (ViewHolder) view.getTag();
		Intent intent = null;
		if(isMy)
		{
			// Uses LeTvPlayerAct only when the flag is set and the course has a non-empty
			// low-definition URL.
			if(ValueStatic.isLeTvPlay == true && !TextUtils.isEmpty(vh.ce.getVideoUrlLd()))
			{
				intent = new Intent(getActivity(),LeTvPlayerAct.class);
				intent.putExtra("VIDEONAME", vh.ce.getName());
				intent.putExtra("VIDEOID", vh.ce.getVideoUrlLd());
				intent.putExtra("COURSEID", vh.ce.getId());
				startActivity(intent);
				return;
			}
			else
			{
				intent = new Intent(getActivity(),VideoplayActivity.class);
				PackCourseAndPayfor pcap = new PackCourseAndPayfor();
				// The play queue runs from the clicked course's position to the end of its group;
				// for example position 2 in a group of 5 queues items 2, 3 and 4.
				ArrayList<CourseEntity> list = vh.ce.getParent().getSubtitle().get(vh.ce.getIndex()).getList();//1课程包下的第index课程下的课程
				ArrayList<CourseEntity> result = new ArrayList<CourseEntity>();
				CourseEntity t;
				for (int i = vh.ce.getPosition(); i < list.size(); i++) 
				{
					t = list.get(i);
					result.add(t);
				}
				pcap.setCourseList(result);
				((MyApp)getActivity().getApplication()).setPlayQueue(pcap);
				startActivity(intent);
				return;
			}
		}
		// Free courses and courses in an ordered package play; any other course opens the purchase
		// dialog.
		if("1".equals(vh.ce.getIsFree()) || vh.ce.getParent().getIsOrder())
		{
			if(ValueStatic.isLeTvPlay == true && !TextUtils.isEmpty(vh.ce.getVideoUrlLd()))
			{
				intent = new Intent(getActivity(),LeTvPlayerAct.class);
				intent.putExtra("VIDEONAME", vh.ce.getName());
				intent.putExtra("VIDEOID", vh.ce.getVideoUrlLd());
				intent.putExtra("COURSEID", vh.ce.getId());
			}
			else
			{
				intent = new Intent(getActivity(),VideoplayActivity.class);
				UtilCount.onEvent(getActivity(), "4", vh.ce.getCode());
				
				PackCourseAndPayfor pcap = new PackCourseAndPayfor();
				ArrayList<CourseEntity> list = vh.ce.getParent().getSubtitle().get(vh.ce.getIndex()).getList();//1课程包下的第index课程下的课程
				ArrayList<CourseEntity> result = new ArrayList<CourseEntity>();
				CourseEntity t;
				// An ordered package queues every remaining course, otherwise only the free ones;
				// remaining items marked free, not free, free queue two courses.
				if(vh.ce.getParent().getIsOrder() )
				{
					for (int i = vh.ce.getPosition(); i < list.size(); i++) 
					{
						t = list.get(i);
						result.add(t);
					}
				}
				else
				{
					for (int i = vh.ce.getPosition(); i < list.size(); i++) 
					{
						t = list.get(i);
						if("1".equals(t.getIsFree()))
						{
							result.add(t);
						}
					}
				}
				
				pcap.setCourseList(result);
				((MyApp)getActivity().getApplication()).setPlayQueue(pcap);
			}
		}
		else
		{
			// The purchase entry describes the whole parent package (type 1, pay type "q"), not
			// the single clicked course.
			PayforEntity pe = new PayforEntity();
			pe.setName(vh.ce.getParent().getName() + "课程包");
			pe.setDescription(vh.ce.getParent().getRec_word());
			pe.setDiscount(vh.ce.getParent().getDiscount());
			pe.setPrice(vh.ce.getParent().getPrice());
			pe.setPackageId(vh.ce.getParent().getId());
			pe.setType(1);
			pe.setUnitEntity(vh.ce.getParent());
			
			pe.setCode(vh.ce.getParent().getCode());
			pe.setmDiscount(vh.ce.getParent().getmDiscount());
			pe.setqDiscount(vh.ce.getParent().getqDiscount());
			pe.setmPrice(vh.ce.getParent().getmPrice());
			pe.setqPrice(vh.ce.getParent().getqPrice());
			pe.setPayType("q");
			
			// One dialog is created and then reused, with its entry replaced on each later click.
			if(pd2 == null)
			{
				pd2 = new PayforDialog2((BaseActivity) getActivity(),pe);
			}
			else
			{
				pd2.setPayforEntity(pe);
			}
			pd2.show();
			return;
		}
		
		
		// Reached only from the free-or-ordered branch, where both sub-branches set the intent.
		startActivity(intent);
	}
	private PayforDialog pd;
	private PayforDialog2 pd2;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		ViewHolder vh = (ViewHolder) v.getTag();
		if(hasFocus)
		{
			// Keeping currentId on the focused tile is what the edge queries and onResume rely on.
			currentId = vh.id;
			vh.focus.setImageResource(R.drawable.focus_course_video1);
			vh.view.setBackgroundResource(R.drawable.focus_course_video3);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.scale_large);
			vh.view.startAnimation(anim);
		}
		else
		{
			vh.focus.setImageResource(R.drawable.focus_course_video0);
			vh.view.setBackgroundResource(0);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.scale_shrink);
			vh.view.startAnimation(anim);
		}
	}
	
	/**
	 * @param currentId
	 */
	public void setRequestFocusId(int currentId)
	{
		// Applied at the next onResume, which may clamp an edge value and then focuses
		// video[currentId]; the value must be 0-5.
		this.currentId = currentId;
	}
	
	
	
	
	/**
	 * @param activity
	 */
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
    }
 
 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
 
  
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	/**
	 * One per tile; id is the tile index 0-5 and ce is null while the tile is hidden.
	 */
	private final class ViewHolder
	{
		View view;
		CourseEntity ce;
		ImageView icon;//背景图片
		ImageView order;//角标
		int id;//id
		TextView name;//标题
		ImageView focus;//焦点
	}

	/**
	 * 为true时下次onResume不请求焦点
	 * @param b
	 */
	public void setNoFocus(boolean b) 
	{
		this.isNoFocus = b;
	}
	/**
	 * 屏幕第一行的最大index
	 * @return
	 */
	public static int getOneMaxIndex()
	{
		// Fixed grid shape: the top row ends at index 2.
		return 2;
	}
	/**
	 * 第二行最大index
	 * @return
	 */
	public static int getTwoMaxIndex()
	{
		// The bottom row ends at index 5, the last of the CANSEE tiles.
		return 5;
	}
}
