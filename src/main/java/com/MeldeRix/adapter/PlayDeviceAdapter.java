/*
 * Lists devices by name, with an icon above each name; the node whose id equals currentNodeId gets
 * the highlighted icon. The list starts empty and setNodeList replaces it, and setCurrentNodeId
 * redraws only when the id changes. The synchronized addBitmap can also fill a bitmap array
 * indexed by list position, sizing it lazily from the current list.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayDeviceAdapter extends BaseAdapter {

    private List<PlayNode> nodeList;
    private LayoutInflater inflater;
    Context context;
    int currentNodeId;
    Drawable colorSelector;
    Drawable colorNormal;
    Drawable defaultImg;

    /**
     * Written only under addBitmap's lock; entries line up with nodeList positions.
     */
    private Bitmap[] bitmaps;

    /**
     * The array is sized from nodeList and grows with a later, longer list, keeping the bitmaps
     * already stored; location must stay below the list's size.
     */
    public synchronized void addBitmap(int location, Bitmap bitmap) {

        if (bitmaps == null) {
            bitmaps = new Bitmap[nodeList.size()];
        }
        if (bitmaps.length < nodeList.size()) {
            // Example: with length 3 and a list of 5, copyOf returns length 5 holding the three
            // old bitmaps and two nulls.
            bitmaps = Arrays.copyOf(bitmaps, nodeList.size());
        }
        bitmaps[location] = bitmap;
    }

    public PlayDeviceAdapter(Context context) {
        this.context = context;
        nodeList = new ArrayList<PlayNode>();
        inflater = LayoutInflater.from(context);
        defaultImg = context.getResources().getDrawable(R.drawable.default_img);
        colorNormal = context.getResources().getDrawable(R.drawable.device_n);
        colorSelector = context.getResources().getDrawable(
                R.drawable.device_h);

        // setCompoundDrawables draws with each drawable's existing bounds, which start empty, so
        // without these calls the icons would not show.
        colorNormal.setBounds(0, 0, colorNormal.getIntrinsicWidth(), colorNormal.getIntrinsicHeight());
        colorSelector.setBounds(0, 0, colorSelector.getIntrinsicWidth(), colorSelector.getIntrinsicHeight());
    }


    public List<PlayNode> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<PlayNode> nodeList) {
        this.nodeList = nodeList;

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(int currentNodeId) {
        if (this.currentNodeId != currentNodeId) {
            this.currentNodeId = currentNodeId;
            notifyDataSetChanged();
        }

    }

    /**
     * One holder field is shared across calls; getView reassigns it before each use, so only the
     * current row's views are touched.
     */
    private ViewHolder vh = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.layout_play_device_item1, null);
            vh.tv = (TextView) convertView.findViewById(R.id.show_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        PlayNode node = nodeList.get(position);
        vh.tv.setText(node.getName());
        // Both branches set the top drawable, so a recycled row loses any earlier highlight.
        if (node.node.dwNodeId == currentNodeId) {
            vh.tv.setCompoundDrawables(null, colorSelector, null, null);
        } else {
            vh.tv.setCompoundDrawables(null, colorNormal, null, null);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        ImageView img;
    }

}
