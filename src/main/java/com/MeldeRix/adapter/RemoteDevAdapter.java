/*
 * Lets the user pick one device from a list, with checkboxes acting as single-choice buttons.
 * Clicking a row's checkbox stores that device's id and name in the adapter and redraws. getView
 * then checks only the row whose device id equals the stored id, so the earlier choice becomes
 * unchecked. Callers read the choice back through getSelectedID and getTvName.
 */
package com.MeldeRix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteDevAdapter extends BaseAdapter {

    public List<PlayNode> nodeList = new ArrayList<PlayNode>();
    private LayoutInflater inflater;
    Activity context;
    String tvName;
    String tvType;

    /**
     * Id of the chosen device, compared with each node's getDeviceId when rows are drawn.
     */
    String selectedID = "";
    ViewHolder vh = null;

    public RemoteDevAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<PlayNode> getNodeList() {

        return nodeList;
    }

    public void setNodeList(List<PlayNode> nodeList) {

        this.nodeList = nodeList;
        notifyDataSetChanged();

    }

    public String getSelectedID() {
        return selectedID;
    }

    public String getTvName() {
        return tvName;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_device_list_item,
                    null);
            vh.tv = (TextView) convertView.findViewById(R.id.txt_device_name);
            vh.ck = (CheckBox) convertView.findViewById(R.id.ck_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        PlayNode node = nodeList.get(position);
        vh.tv.setText(node.getName());
        // A new listener on every call ties the recycled checkbox to the position it now shows.
        vh.ck.setOnClickListener(new PlayItem(position));
        // The checked state always comes from selectedID, not from the box's own toggle. Clicking
        // the box already chosen unchecks it briefly, then the redraw checks it again, so clicking
        // can switch the choice but never clear it.
        if (selectedID.equals(node.getDeviceId())) {
            vh.ck.setChecked(true);
        } else {
            vh.ck.setChecked(false);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        CheckBox ck;
    }

    class PlayItem implements View.OnClickListener {
        int position;

        public PlayItem(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            selectedID = nodeList.get(position).getDeviceId();

            tvName = nodeList.get(position).getName();

            // Redraw so every row recomputes its checked state from the new id.
            notifyDataSetChanged();

        }

    }

}
