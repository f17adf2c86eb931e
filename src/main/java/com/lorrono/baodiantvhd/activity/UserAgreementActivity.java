/*
 * Shows a text-only screen by filling the shared settings-info layout with a title and the
 * agreement string resource; the back button finishes the activity.
 */
package com.lorrono.baodiantvhd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;

/**
 * 用户协议
 */
public class UserAgreementActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.info_title)).setText("用户协议");
        ((TextView) findViewById(R.id.info_text)).setText(R.string.user_agreement_text);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id does nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
