/*
 * Shows one treatment record. MedicalDetailsDataSource supplies a single map, which an
 * MVCNormalHelper hands to dataAdapter. dataAdapter writes the clinic, doctor, visit time,
 * address, symptom and treatment text into views under contentLayout. The record's attachments are
 * copied into list, which MyAdapter shows in an embedded list, and tapping one opens a photo
 * viewer over all the attachment URLs. Two action views are made visible once data arrives: one
 * opens a chat with the clinic's service staff, and the other opens the comment screen, whose
 * result code 1 marks the held record as confirmed.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCNormalHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.UserCommentActivity;
import com.quaterel.cliniconcloud.adapter.MyLoadViewFactory;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.custom.MyListView;
import com.quaterel.cliniconcloud.models.MedicalDetailsDataSource;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalDetailsActivity extends BaseSwipeBackActivity {

    MyListView mListView;
    View contentLayout;
    MyAdapter mAdapter;
    /**
     * Attachment maps shared by three users: dataAdapter fills the list, MyAdapter draws it, and
     * the item click turns it into URLs.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private MVCHelper<Map<String, Object>> listViewHelper;// 列表的辅助工具
    /**
     * Receives the loaded record. The map it keeps is the same one that onClick reads later and
     * onActivityResult changes.
     */
    private IDataAdapter<Map<String, Object>> dataAdapter = new IDataAdapter<Map<String, Object>>() {
        private Map<String, Object> data;

        @Override
        public void notifyDataChanged(Map<String, Object> newData, boolean isRefresh) {
            data = newData;

            String clinicName = CommonUtil.getMapStringValue(newData, "clinicName");
            String doctorUrl = CommonUtil.getMapStringValue(newData, "doctorUrl");
            String doctorName = CommonUtil.getMapStringValue(newData, "doctorName");
            String doctorTitle = CommonUtil.getMapStringValue(newData, "doctorTitle");
            String treatTime = CommonUtil.getMapStringValue(newData, "treatTime");
            String address = CommonUtil.getMapStringValue(newData, "address");
            String symptom = CommonUtil.getMapStringValue(newData, "symptom");
            String therapeuticRegimen = CommonUtil.getMapStringValue(newData, "therapeuticRegimen");

            TextView nameText = (TextView) contentLayout
                    .findViewById(R.id.medical_details_clinic_name);
            nameText.setText(clinicName);
            SelectableRoundedImageView doctorimg = (SelectableRoundedImageView) contentLayout
                    .findViewById(R.id.medical_details_doctor_img);
            CommonUtil.displayHeadImage(doctorUrl, doctorimg);
            TextView doctorNameText = (TextView) contentLayout
                    .findViewById(R.id.medical_details_doctor_name);
            doctorNameText.setText(doctorName);
            TextView doctorJobText = (TextView) contentLayout
                    .findViewById(R.id.medical_details_doctor_job);
            doctorJobText.setText(doctorTitle);
            TextView dateText = (TextView) contentLayout
                    .findViewById(R.id.medical_details_date);
            // treatTime is shown in three ways: as a date, as a weekday found by parsing it with
            // the yyyy-MM-dd pattern, and as a time of day.
            dateText.setText(DateUtil.getFormatDate6(treatTime));
            TextView weekText = (TextView) contentLayout
                    .findViewById(R.id.medical_details_week);
            weekText.setText(DateUtil.getWeekOfDate(treatTime, "yyyy-MM-dd"));
            TextView timeText = (TextView) contentLayout
                    .findViewById(R.id.medical_details_time);
            timeText.setText(DateUtil.getFormatDate7(treatTime));
            TextView clinicAddressText = (TextView) contentLayout
                    .findViewById(R.id.medical_details_clinic_address);
            clinicAddressText.setText(address);
            ExpandableTextView symptomView = (ExpandableTextView) contentLayout
                    .findViewById(R.id.expand_text_view);
            symptomView.setText(symptom);
            ExpandableTextView therapeuticRegimenView = (ExpandableTextView) contentLayout
                    .findViewById(R.id.expand_text_view1);
            therapeuticRegimenView.setText(therapeuticRegimen);

            // list is cleared and refilled rather than replaced, because MyAdapter reads this same
            // list object. A record without attachments leaves the earlier entries in place.
            if (newData.containsKey("attachments")) {
                List<Map<String, Object>> tmpList = (List<Map<String, Object>>) newData.get("attachments");
                list.clear();
                list.addAll(tmpList);
                mAdapter.notifyDataSetChanged();
            }

            // Both actions read fields of the record, so they are made visible here, once a record
            // exists.
            findViewById(R.id.clinic_info_text_zxzx).setVisibility(View.VISIBLE);
            findViewById(R.id.clinic_info_text_zxyy).setVisibility(View.VISIBLE);
        }

        @Override
        public boolean isEmpty() {
            // Reports empty until the first record has been delivered.
            return data == null;
        }

        @Override
        public Map<String, Object> getData() {
            return data;
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_medical_details);
        ViewUtil.setHead(this, getString(R.string.see_the_details));
        ViewUtil.setBackBtn(this);

        contentLayout = findViewById(R.id.clinic_main);
        // Set on the helper class before the helper below is built.
        MVCNormalHelper.setLoadViewFractory(new MyLoadViewFactory());
        listViewHelper = new MVCNormalHelper<Map<String, Object>>(contentLayout);
        listViewHelper.setDataSource(new MedicalDetailsDataSource(this));

        listViewHelper.setAdapter(dataAdapter);
        listViewHelper.refresh();

        mListView = (MyListView) contentLayout.findViewById(R.id.medical_details_listView);
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // URLs are collected in list order, so position picks out the tapped attachment
                // inside items for the photo viewer.
                ArrayList<String> items = new ArrayList<String>();
                for(Map<String, Object> map : list) {
                    items.add(CommonUtil.getMapStringValue(map, "url"));
                }
                Intent intent = new Intent(MedicalDetailsActivity.this,
                        MedicalDetailsPhotoActivity.class);
                intent.putExtra("index", position);
                intent.putStringArrayListExtra("items", items);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListener() {
        // Both views send their clicks to this activity's onClick.
        findViewById(R.id.clinic_info_text_zxzx).setOnClickListener(this);
        findViewById(R.id.clinic_info_text_zxyy).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clinic_info_text_zxzx:
                Map<String, String> map = new HashMap<String, String>();
                // serviceEmName names the chat peer. The map carries display fields, with
                // commentStar turned into text, so 4.5 becomes "4.5".
                String serviceEmName = CommonUtil.getMapStringValue(dataAdapter.getData(), "serviceEmName");
                map.put("nickName", CommonUtil.getMapStringValue(dataAdapter.getData(), "serviceEmNickName"));
                map.put("headUrl", CommonUtil.getMapStringValue(dataAdapter.getData(), "serviceEmHeadUrl"));
                map.put("clinicName", CommonUtil.getMapStringValue(dataAdapter.getData(), "clinicName"));
                map.put("commentStar", "" + CommonUtil.getMapDoubleValue(dataAdapter.getData(), "commentStar"));
                CommonUtil.openIMActivity(this, serviceEmName, map);
                break;
            case R.id.clinic_info_text_zxyy:
                Intent intent = new Intent(this, UserCommentActivity.class);
                intent.putExtra("treatmentId", CommonUtil.getMapStringValue(dataAdapter.getData(), "treatmentId"));
                intent.putExtra("doctorId", CommonUtil.getMapStringValue(dataAdapter.getData(), "doctorId"));
                intent.putExtra("doctorUrl", CommonUtil.getMapStringValue(dataAdapter.getData(), "doctorUrl"));
                intent.putExtra("doctorName", CommonUtil.getMapStringValue(dataAdapter.getData(), "doctorName"));
                intent.putExtra("doctorTitle", CommonUtil.getMapStringValue(dataAdapter.getData(), "doctorTitle"));
                intent.putExtra("cusConfirmStatus", CommonUtil.getMapIntValue(dataAdapter.getData(), "cusConfirmStatus"));
                intent.putExtra("treatmentFee", CommonUtil.getMapDoubleValue(dataAdapter.getData(), "treatmentFee"));
                intent.putExtra("currencySymbol", CommonUtil.getMapStringValue(dataAdapter.getData(), "currencySymbol"));
                // Uses request code 0; onActivityResult checks only the result code.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            // Writes into the same map that dataAdapter holds, so a later tap on the comment
            // action passes cusConfirmStatus 1 without reloading the record.
            dataAdapter.getData().put("cusConfirmStatus", 1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws each attachment's name from list. getItem returns the position rather than the map, so
     * callers read list directly.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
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
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. A recycled row reuses
            // the TextView cached in its ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_medical_details_list, parent, false);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.medical_details_list_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = list.get(position);

            holder.nameView.setText(CommonUtil.getMapStringValue(map, "name"));

            return convertView;
        }

    }

    /**
     * Holds a row's name view so that getView does not look it up again for a recycled row.
     */
    static class ViewHolder {

        TextView nameView;
    }
}
