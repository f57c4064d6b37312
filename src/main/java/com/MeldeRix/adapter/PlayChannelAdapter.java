/*
 * Lists a device's channels as numbered buttons and highlights the one whose node id matches
 * currentNodeId. The list starts empty and setNodeList replaces it. Both setters trigger a redraw,
 * but setCurrentNodeId does so only when the id actually changes. The highlighted and normal
 * backgrounds are loaded once in the constructor and shared by every row.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

public class PlayChannelAdapter extends BaseAdapter {

    private List<PlayNode> nodeList;
    private LayoutInflater inflater;
    Context context;
    /**
     * Compared with each node's dwNodeId; it is 0 until set.
     */
    int currentNodeId;
    Drawable colorSelector;
    Drawable colorNormal;

    Drawable defaultImg;

    public PlayChannelAdapter(Context context) {
        this.context = context;
        nodeList = new ArrayList<PlayNode>();
        inflater = LayoutInflater.from(context);
        defaultImg = context.getResources().getDrawable(R.drawable.default_img);
        colorNormal = context.getResources().getDrawable(R.drawable.ch);
        colorSelector = context.getResources().getDrawable(
                R.drawable.ch_h);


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
        // Skipping an equal id avoids redrawing every row for nothing.
        if (this.currentNodeId != currentNodeId) {
            this.currentNodeId = currentNodeId;
            notifyDataSetChanged();
        }

    }

    private ViewHolder vh = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.layout_play_channel_item, null);
            vh.tv = (TextView) convertView.findViewById(R.id.show_ch);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        PlayNode node = nodeList.get(position);
        // Rows show a 1-based index instead of the node name, e.g. position 0 reads "1".
        vh.tv.setText((position + 1) + "");
        // Both branches set the background and the text color, so a recycled row never keeps the
        // previous row's highlight.
        if (node.node.dwNodeId == currentNodeId) {
            vh.tv.setBackgroundDrawable(colorSelector);
            vh.tv.setTextColor(Color.WHITE);
        } else {
            vh.tv.setTextColor(Color.BLACK);
            vh.tv.setBackgroundDrawable(colorNormal);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv;
    }

}
