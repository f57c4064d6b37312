/*
 * Lists demo devices by name and share name, each with a thumbnail or a default image. Thumbnails
 * are kept in two places. listMap is an array indexed by list position and read by getView.
 * softMap is keyed by id, and its soft references let the garbage collector drop bitmaps under
 * memory pressure. setNodeList resizes listMap to the new list and keeps bitmaps at indexes both
 * lists share, so getView can index it at any position below getCount(). The methods that store
 * and read bitmaps are synchronized on the adapter.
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

import com.LorraFen.R;
import com.Player.Source.TDemoDevInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPointAdapter extends BaseAdapter {

    private List<TDemoDevInfo> nodeList;
    private LayoutInflater inflater;
    Context context;
    int currentNodeId;

    Drawable defaultImg;

    /**
     * Must be at least as long as nodeList whenever getView runs, or indexing throws.
     */
    public Bitmap[] listMap;//被演示端缩略图集合
    Map<String, SoftReference<Bitmap>> softMap = new HashMap<>();

    public Bitmap[] getListMap() {
        return listMap;
    }

    public synchronized void addBitmap(int location, Bitmap bitmap) {

        if (listMap == null) {
            // Created only when absent and never grown here, so location must be below the array's
            // current length.
            listMap = new Bitmap[nodeList.size()];
        }
        listMap[location] = bitmap;
    }

    public synchronized void addBitmap(String id, Bitmap bitmap) {
        if (bitmap != null) {
            // A null bitmap is ignored, so any existing entry for the id stays.
            softMap.put(id, new SoftReference<>(bitmap));
        }
    }

    /**
     * Returns null for an unknown id. For a known id, the reference's get() can still return null
     * once the bitmap has been reclaimed.
     */
    public synchronized SoftReference<Bitmap> getBitmap(String id) {
        if (!softMap.containsKey(id)) {
            return null;
        }
        return softMap.get(id);
    }

    /**
     * Replaces the array as given; its length must cover the current list.
     */
    public void setListMap(Bitmap[] listMap) {
        this.listMap = listMap;
    }

    public TestPointAdapter(Context context) {
        this.context = context;
        nodeList = new ArrayList<>();
        // The list is empty here, so the array starts at length zero.
        listMap = new Bitmap[nodeList.size()];
        inflater = LayoutInflater.from(context);
        defaultImg = context.getResources().getDrawable(R.drawable.default_img);
    }


    public List<TDemoDevInfo> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<TDemoDevInfo> nodeList) {
        this.nodeList = nodeList;
        if (listMap == null) {
            listMap = new Bitmap[nodeList.size()];

        }

        // Copies by index up to the shorter length. Example: old length 3 and a new list of 5
        // keeps indexes 0–2 and leaves 3–4 null; old length 5 and a new list of 2 keeps 0–1 and
        // drops the rest. Bitmaps stay with their index, not with the device at it.
        Bitmap[] listTemp = new Bitmap[nodeList.size()];
        for (int j = 0; j < listTemp.length; j++) {

            if (j == listMap.length) break;
            if (listMap[j] != null) {
                listTemp[j] = listMap[j];

            }
        }
        listMap = listTemp.clone();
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

    private ViewHolder vh = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.layout_play_domo_item, null);
            vh.tv = (TextView) convertView.findViewById(R.id.show_name);
            vh.tvShare = (TextView) convertView.findViewById(R.id.show_share_name);
            vh.img = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        TDemoDevInfo node = nodeList.get(position);

        // A null entry means no thumbnail yet, and drawing the default image keeps a recycled row
        // from showing its previous picture.
        if (listMap[position] != null) {
            vh.img.setImageBitmap(listMap[position]);
        } else {
            vh.img.setImageDrawable(defaultImg);
        }

        vh.tv.setText(node.sDevName);
        vh.tvShare.setText(node.sShareName);

        return convertView;
    }

    class ViewHolder {
        TextView tv;
        ImageView img;
        TextView tvShare;
    }


}
