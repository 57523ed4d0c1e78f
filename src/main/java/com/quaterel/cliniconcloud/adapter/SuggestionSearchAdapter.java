/*
 * Shows map suggestion results as rows holding a name and a joined address, and filters them
 * through Android's Filter. setmList loads new results into mList and resets the unfiltered
 * snapshot. performFiltering builds a new list from that snapshot on the filter's worker thread,
 * and publishResults swaps that list into mList on the main thread and notifies the list view.
 * getFilter hands out one shared filter.
 */
package com.quaterel.cliniconcloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.quaterel.cliniconcloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:POI搜索适配器
 */

public class SuggestionSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Starts empty; after a filter pass it is the list the filter built, not the one filled
     * earlier.
     */
    private List<SuggestionResult.SuggestionInfo> mList = new ArrayList<>();
    private Context context;

    public SuggestionSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_home_poi_search, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.poi_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.poi_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SuggestionResult.SuggestionInfo info = mList.get(position);
        String city = info.city;
        String area = info.district;
        String name = info.key;

        // Non-empty parts are joined with no separator: city "X", an empty district and key "Y"
        // give "XY". The key shows both as the name and at the end of the address.
        String address = "";
        if (!TextUtils.isEmpty(city)) {
            address = address + city;
        }

        if (!TextUtils.isEmpty(area)) {
            address = address + area;
        }

        if (!TextUtils.isEmpty(name)) {
            address = address + name;
        }

        holder.nameView.setText(name);
        holder.addressView.setText(address);

        return convertView;
    }

    private ArrayFilter mFilter;
    private ArrayList<SuggestionResult.SuggestionInfo> mUnfilteredData;

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so all filtering goes through one Filter,
        // whose newer requests replace pending ones.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The unfiltered data is a snapshot taken on the first filtering, and taken again by
            // each setmList. This runs on the filter's worker thread.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<>(mList);
            }

            if (prefix == null || prefix.length() == 0) {
                // A copy, so mList, which setmList changes, is never the snapshot being filtered.
                ArrayList<SuggestionResult.SuggestionInfo> list = new ArrayList<>(mUnfilteredData);
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<SuggestionResult.SuggestionInfo> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<SuggestionResult.SuggestionInfo> newValues = new ArrayList<>(count);

                // Null entries of the snapshot are dropped; all others carry over in their order.
                for (int i = 0; i < count; i++) {
                    SuggestionResult.SuggestionInfo pc = unfilteredValues.get(i);
                    if (pc != null) {
                        newValues.add(pc);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // mList becomes the filter's new list, so later setmList calls clear and fill that
            // list.
            mList = (List<SuggestionResult.SuggestionInfo>) results.values;
            // An empty result invalidates the data set; a non-empty one tells the list view the
            // data changed so it redraws.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SuggestionResult.SuggestionInfo> getmList() {
        return mList;
    }

    public void setmList(List<SuggestionResult.SuggestionInfo> mList) {
        // This copies into the current mList, and the next filtering starts from a new snapshot
        // of it. A null argument throws.
        this.mList.clear();
        this.mList.addAll(mList);
        mUnfilteredData = new ArrayList<>(this.mList);
    }

    /**
     * Row holder for the name and address text views, kept in each row's tag.
     */
    static class ViewHolder {
        public TextView nameView;
        public TextView addressView;
    }

}
