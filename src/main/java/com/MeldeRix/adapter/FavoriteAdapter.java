/*
 * Lists favorite devices by name, each row with a clear icon that takes the device out of
 * favorites. The constructor opens the SharedPreferences file named by FgFavorite.fileName. A
 * click removes the clicked device's key from that file. Only if that commit succeeds does the
 * adapter drop the row from its list, clear isFavorite on each matching node in AppMain's
 * application-wide list, and redraw. The list passed in is kept by reference, so a removed row
 * also disappears from the caller's list.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgFavorite;
import com.LorraFen.R;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private List<PlayNode> nodeList;
    private LayoutInflater inflater;
    Context context;
    /**
     * One editor is shared by all click handlers, and each removal commits through it.
     */
    private SharedPreferences.Editor editor;
    private AppMain appMain;

    public FavoriteAdapter(Context context, List<PlayNode> nodeList) {
        this.context = context;
        this.nodeList = nodeList;
        appMain = ((AppMain) context.getApplicationContext());
        inflater = LayoutInflater.from(context);
        SharedPreferences preferences = context.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public List<PlayNode> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<PlayNode> nodeList) {
        this.nodeList = nodeList;

    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PlayNode; callers that need the node must index
        // getNodeList().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.layout_favorite_item, null);
            vh.tv = (TextView) convertView.findViewById(R.id.show_name);
            vh.img = (ImageView) convertView.findViewById(R.id.item_clear);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        PlayNode node = nodeList.get(position);
        // A new listener is bound on every call, so the icon in a recycled row clears the node it
        // now shows, not the node it showed before.
        vh.img.setOnClickListener(new ClearItem(position, node.getDeviceId()));
        vh.tv.setText(node.getName());

        return convertView;
    }

    class ViewHolder {
        TextView tv;
        ImageView img;

    }

    class ClearItem implements View.OnClickListener {
        int position;
        String deviceId;

        public ClearItem(int position, String deviceId) {
            this.position = position;
            this.deviceId = deviceId;
        }

        @Override
        public void onClick(View v) {
            String name = nodeList.get(position).getName();
            String id = nodeList.get(position).getDeviceId();
            Log.w("name", "name------------>" + name + ";id----------->" + id);
            editor.remove(deviceId);
            // commit writes synchronously and returns false on failure; in that case the row and
            // every favorite flag stay as they were.
            boolean committed = editor.commit();
            if (committed) {
                nodeList.remove(position);
                List<PlayNode> list=appMain.getNodeList();
                for (int j = 0; j < list.size(); j++) {
                    PlayNode node = list.get(j);
                    // Each node in the app list with this device id is unmarked, so duplicate
                    // entries all lose the flag.
                    if (id.equals(node.getDeviceId())) {
                        appMain.getNodeList().get(j).isFavorite=false;
                    }
                }
                notifyDataSetChanged();

            }

        }

    }

}
