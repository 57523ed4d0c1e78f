package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;

import java.util.Map;

/**
 * The collected doctors, in the same rows as a clinic's doctor list. remove drops a row whose
 * collection was cancelled.
 */
public class ClinicDoctorCollectListAdapter extends ClinicDoctorListAdapter {

	public ClinicDoctorCollectListAdapter(Activity context) {
		super(context);
	}

	public void remove(Map<String, Object> map) {
		getData().remove(map);
		notifyDataSetChanged();
	}
}
