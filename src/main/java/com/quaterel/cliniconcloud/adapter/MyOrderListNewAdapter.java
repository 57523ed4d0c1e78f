/*
 * Feeds an expandable list of a fixed shape: ten groups, each opening to one child. Group rows
 * come from one layout and child rows from another; a row's first inflation looks up its views
 * into a holder stored in the row's tag, and a recycled row takes its holder back from that tag.
 * Neither view getter sets text, images or listeners, so rows show what their layouts declare, and
 * getGroup and getChild return null. The public status constants give registration states numeric
 * codes.
 */
package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.quaterel.cliniconcloud.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description:我的预约适配器
 */

public class MyOrderListNewAdapter extends BaseExpandableListAdapter {
    /**
     * Codes run from 1 to 6 with no gaps; as compile-time constants they are inlined into every
     * class that reads them, so changing one means rebuilding those classes.
     */
    public static final int REGISTER_STATUS_ORDERED = 1;//已预约
    public static final int REGISTER_STATUS_CONFIRMED = 2;//已确认
    public static final int REGISTER_STATUS_SCAN_CODE_REGISTERATION = 3;//扫码已签到
    public static final int REGISTER_STATUS_CANCAL = 4;//已取消
    public static final int REGISTER_STATUS_OUTDATE = 5;//已过期
    public static final int REGISTER_STATUS_END = 6;//已结束

    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Serves as the inflation context for both row types.
     */
    private Activity activity;

    public MyOrderListNewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        // The count is constant, so every layout pass shows ten groups.
        return 10;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group expands to exactly one child row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups and children carry no backing object, so anything asking for one gets null.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id above is 0, so none of them can tell two groups or children apart.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderParent holder;

        if (convertView == null) {
            holder = new ViewHolderParent();
            // With a null parent the inflater skips the root's layout_ attributes from the XML,
            // and the list gives the row its default layout parameters instead.
            convertView = LayoutInflater.from(activity).inflate(R.layout.expandable_view_header2, null);

            holder.headView = (SelectableRoundedImageView) convertView.findViewById(R.id.myorder_list_item_title_doctor_img);
            holder.doctorNameView = (TextView) convertView.findViewById(R.id.myorder_list_item_title_doctor_name);
            holder.doctorTypeView = (TextView) convertView.findViewById(R.id.myorder_list_item_title_type);
            holder.clinicNameView = (TextView) convertView.findViewById(R.id.myorder_list_item_title_clinic_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.myorder_list_item_title_state);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.myorder_list_item_title_delete);
            holder.detailsView = (TextView) convertView.findViewById(R.id.tv_details);
            holder.detailsArrowView = (ImageView) convertView.findViewById(R.id.iv_detials);

            convertView.setTag(holder);
        } else {
            // A recycled group row gets its holder back from the tag.
            holder = (ViewHolderParent) convertView.getTag();
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holder;

        if (convertView == null) {
            holder = new ViewHolderChild();
            // Inflated with a null parent like the group rows.
            convertView = LayoutInflater.from(activity).inflate(R.layout.expandable_view_content2, null);
            holder.dateLayout = (RelativeLayout) convertView.findViewById(R.id.myorder_list_item_content_layout_time);
            holder.dateView = (TextView) convertView.findViewById(R.id.myorder_list_item_content_date);
            holder.weekView = (TextView) convertView.findViewById(R.id.myorder_list_item_content_week);
            holder.timeView = (TextView) convertView.findViewById(R.id.myorder_list_item_content_time);

            holder.addressView = (TextView) convertView.findViewById(R.id.myorder_list_item_content_address);
            // These three ids use the item_clinic_search names; findViewById returns null for any
            // that expandable_view_content2 lacks.
            holder.clinicAgeView = (TextView) convertView.findViewById(R.id.item_clinic_search_life);
            holder.spendView = (TextView) convertView.findViewById(R.id.item_clinic_search_money);

            holder.chatView = (ImageView) convertView.findViewById(R.id.item_clinic_search_message);
            holder.qrcodeView = (ImageView) convertView.findViewById(R.id.myorder_list_item_content_qrcode);
            holder.cancelView = (TextView) convertView.findViewById(R.id.tv_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list treats non-selectable child rows as disabled, so they take no item clicks.
        return false;
    }

    /**
     * Holder for a group row's views, kept in that row's tag.
     */
    private static class ViewHolderParent {
        SelectableRoundedImageView headView;

        TextView doctorNameView;
        TextView doctorTypeView;
        TextView clinicNameView;
        TextView stateView;
        ImageView deleteView;
        TextView detailsView;
        ImageView detailsArrowView;
    }

    /**
     * Holder for the single child row's views, kept in that row's tag.
     */
    private static class ViewHolderChild {
        RelativeLayout dateLayout;
        TextView dateView;
        TextView weekView;
        TextView timeView;

        TextView addressView;
        TextView clinicAgeView;
        TextView spendView;

        ImageView chatView;
        ImageView qrcodeView;
        TextView cancelView;
    }

}
