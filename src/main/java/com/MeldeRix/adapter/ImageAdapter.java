/*
 * Shows a grid of media thumbnails with a checkbox in each cell, and marks video items with an
 * overlay icon. Selection lives in isSelected, one flag per list index. Each checkbox's listener
 * writes that array, and getView reads it back when a cell is drawn. The overridden
 * notifyDataSetChanged reallocates the array at the current list size, so any refresh through it
 * clears every selection and matches the array to a replaced list. For that reason setAllSelected
 * calls the base method, which keeps the flags it has just set.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.MeldeRix.entity.MediaListItem;
import com.LorraFen.R;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter
{
	public List<MediaListItem> list;
	public static final int SampleSize = 10;
	private LayoutInflater inflater;
	public boolean isEdit;
	/**
	 * Indexed by list position; its length must be at least getCount(), or getView throws.
	 */
	public boolean[] isSelected;
	
	public ImageAdapter(Context c, List<MediaListItem> nameList,int width, int height)
	{
		inflater = LayoutInflater.from(c);
		list=nameList;
		isSelected = new boolean[list.size()];
	}

	public List<MediaListItem> getList()
	{
		return list;
	}
	/**
	 * The selection array keeps its old length until notifyDataSetChanged runs, so call that after
	 * setting a longer list.
	 */
	public void setList(List<MediaListItem> list)
	{
		this.list = list;
	}
	public int getCount()
	{
		return list.size();
	}
	public Object getItem(int position)
	{
		return position;
	}
	public long getItemId(int position)
	{
		return position;
	}
	public boolean isEdit()
	{
		return isEdit;
	}
	public void setEdit(boolean isEdit)
	{
		this.isEdit = isEdit;
		// Uses the base invalidation, which does not reset isSelected, so entering or leaving edit
		// mode keeps the current selection.
		notifyDataSetInvalidated();
	}
	public void notifyDataSetChanged()
	{
		isSelected = new boolean[list.size()];
		super.notifyDataSetChanged();
	}
	public class HoldView
	{
		CheckBox ck;
		ImageView img;
		ImageView imgVideo;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
		HoldView hold = null;
		if(convertView==null)
		{
			hold=new HoldView();
			convertView=inflater.inflate(R.layout.grid_photos, null);
			hold.ck=(CheckBox)convertView.findViewById(R.id.gp_ck);
			hold.img=(ImageView)convertView.findViewById(R.id.gp_img);
			hold.imgVideo = (ImageView)convertView.findViewById(R.id.video_img);
			convertView.setTag(hold);
		}
		else
		{
			hold=(HoldView)convertView.getTag();
		}
		
		MediaListItem item = list.get(position);
				
		if (item.isVideo)
		{
			hold.imgVideo.setVisibility(View.VISIBLE);
		}
		else
		{
			hold.imgVideo.setVisibility(View.GONE);
		}
		
		hold.img.setImageBitmap(item.bmp);	
		
		// This position's listener is attached before setChecked. The change that setChecked fires
		// then writes into this cell's own flag, not into the flag of the position the recycled
		// view showed earlier.
		hold.ck.setOnCheckedChangeListener(new OclickCBX(position));
		hold.ck.setChecked(isSelected[position]);
		
		return convertView;
	}
	private class OclickCBX implements CompoundButton.OnCheckedChangeListener
	{
		private int postion;
		public OclickCBX(int postion)
		{
			this.postion = postion;
		}
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked)
		{
			isSelected[postion] = isChecked;//当点击记录对应点击CheckBox状态的变量集合
		}
	}

	public boolean[] getIsSelected()
	{
		return isSelected;
	}
	// 设置全选
	public void setAllSelected(boolean isSelect)
	{
		for (int i = 0; i < isSelected.length; i++)
		{
			isSelected[i] = isSelect;
		}
		// the overridden notifyDataSetChanged would reset the selection
		super.notifyDataSetChanged();
	}

	public void ShowEditState()
	{
		SetDeleteVisible(true);
	}
	public void ShowFinishState()
	{
		
		SetDeleteVisible(false);
	}
	
	public void SetDeleteVisible(boolean visible)
	{
		for (int i = 0; i < list.size(); i++)
		{	
			list.get(i).isShowDelete = visible;
			
		}
		// Goes through the override, so showing or hiding delete marks also clears every
		// selection.
		this.notifyDataSetChanged();
		
	}

	public String GetPath(String fileName)
	{
		File f=new File(fileName);
		
		// Returns the parent directory, e.g. "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM"; returns
		// null when the name has no parent part.
		return f.getParent();
	}
}
