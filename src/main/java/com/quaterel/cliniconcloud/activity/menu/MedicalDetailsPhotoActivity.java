package com.quaterel.cliniconcloud.activity.menu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.clinic.ClinicPhotoActivity;

/**
 * 查看附件大图: the photo pager of the clinic screen, opened at the tapped attachment.
 */
public class MedicalDetailsPhotoActivity extends ClinicPhotoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pager reads its urls from "urlList", so the attachment urls are handed over under
		// that name before it starts.
		getIntent().putStringArrayListExtra("urlList", getIntent().getStringArrayListExtra("items"));
		super.onCreate(savedInstanceState);
		// The page change listener is set by now, so it updates the "i/n" title too.
		((ViewPager) findViewById(R.id.pager)).setCurrentItem(getIntent().getIntExtra("index", 0), false);
	}
}
