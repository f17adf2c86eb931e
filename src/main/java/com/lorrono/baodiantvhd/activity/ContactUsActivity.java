/*
 * Fills the shared setting-info layout with the title "联系我们" and the contact_us_text string
 * resource, and lets the back button finish the activity.
 */
package com.lorrono.baodiantvhd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;

/**
 * 联系我们
 */
public class ContactUsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.info_title)).setText("联系我们");
        ((TextView) findViewById(R.id.info_text)).setText(R.string.contact_us_text);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; a click from any other view falls through the switch
        // and does nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
