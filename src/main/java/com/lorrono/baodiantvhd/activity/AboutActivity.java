/*
 * Shows an info screen built on the shared setting-info layout, titled "关于我们". Its body is the app
 * name, followed on a new line by "版本 " and the installed version name. The back button finishes
 * the activity.
 */
package com.lorrono.baodiantvhd.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;

/**
 * 关于我们：应用名称与版本
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.info_title)).setText("关于我们");

        String text = getString(R.string.app_name);
        // If the package lookup throws, the stack trace is printed and the body shows the app name
        // alone, with no version line.
        try {
            text += "\n版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.info_text)).setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
