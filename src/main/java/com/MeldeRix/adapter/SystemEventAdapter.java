/*
 * Shows system event messages, each with a title, an HTML body, a time and a "new" marker. Tapping
 * the marker or the body marks the message at that position in AppMain's message list as read. The
 * whole list is then written to XML through SaveRecord, and that same list becomes the adapter's
 * data and is redrawn. Row positions are used as indexes into AppMain's list. The adapter's list
 * must therefore hold the same messages in the same order, which is true once setNodeList has been
 * given AppMain's list.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.SearchMsgThread;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

public class SystemEventAdapter extends BaseAdapter {

    private ArrayList<MessageInfo> nodeList = new ArrayList<>();
    private LayoutInflater inflater;
    Context context;
    private AppMain appMain;

    public SystemEventAdapter(Context context) {
        this.context = context;
        appMain = ((AppMain) context.getApplicationContext());
        inflater = LayoutInflater.from(context);
    }

    public List<MessageInfo> getNodeList() {
        return nodeList;
    }

    public void setNodeList(ArrayList<MessageInfo> nodeList) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_system_event_item, null);
            vh.tv = (TextView) convertView.findViewById(R.id.show_title);
            vh.tvContent = (TextView) convertView.findViewById(R.id.show_txt);
            vh.img = (ImageView) convertView.findViewById(R.id.item_new);
            vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final MessageInfo node = nodeList.get(position);
        if (node.isNew()) {
            vh.img.setVisibility(View.VISIBLE);
            // The marker gets a listener only for new messages; the other branch hides it, so a
            // listener left over from a recycled row cannot be tapped.
            vh.img.setOnClickListener(new ClearItem(position, node.getAlarmId()));
        } else {
            vh.img.setVisibility(View.GONE);
        }
        vh.tv.setText(node.getTitle());
        // Html.fromHtml turns the message markup into styled text; with the LinkMovementMethod set
        // below, links in it respond to taps.
        vh.tvContent.setText(Html.fromHtml(node.getMessage()));
        vh.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appMain.getMsgList().get(position).setNew(false);
                SaveRecord.saveEventXml(SearchMsgThread.MSG_FILE_PATH, appMain.getMsgList());
                // Passing AppMain's list makes it the adapter's own list, so later positions index
                // the same data that was just saved.
                setNodeList(appMain.getMsgList());
            }
        });
        vh.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        vh.tvTime.setText(node.getTime());
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        ImageView img;
        TextView tvContent;
        TextView tvTime;
    }

    class ClearItem implements View.OnClickListener {
        int position;
        String alarmId;

        public ClearItem(int position, String alarmId) {
            this.position = position;
            this.alarmId = alarmId;
        }

        @Override
        public void onClick(View v) {
            appMain.getMsgList().get(position).setNew(false);
            // Sets the shared static path before saving, so this save and any later reader of
            // SearchMsgThread.MSG_FILE_PATH use the file in the app's data directory.
            SearchMsgThread.MSG_FILE_PATH = "//data//data//" + context.getPackageName() + "//MsgList.xml";
            SaveRecord.saveEventXml(SearchMsgThread.MSG_FILE_PATH, appMain.getMsgList());
            SystemEventAdapter.this.setNodeList(appMain.getMsgList());
        }
    }
}
