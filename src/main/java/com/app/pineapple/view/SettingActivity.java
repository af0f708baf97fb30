/*
 * Shows the stored NEW_COMMENT_NOTIFICATION flag in a switch and writes every change straight back
 * through SPUtils. The value is therefore saved at the moment it is toggled, with no separate save
 * step, and anything that reads the flag afterwards sees the new value.
 */
package com.app.pineapple.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.app.common.util.SPUtils;
import com.app.pineapple.R;

/**
 * One switch for the new-comment notification that MainActivity reads (off by default).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTopBar();
        Switch notificationSwitch = (Switch) findViewById(R.id.notification_switch);
        // The stored value is shown before the listener is attached, so showing it does not write
        // it back again.
        notificationSwitch.setChecked(SPUtils.getBoolean(this, "NEW_COMMENT_NOTIFICATION", false));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately, so leaving the screen in any way keeps the
                // last choice.
                SPUtils.putBoolean(SettingActivity.this, "NEW_COMMENT_NOTIFICATION", isChecked);
            }
        });
    }

    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The built-in title is emptied so that the text comes only from the layout's title view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.setting_title);
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes only this screen.
                finish();
            }
        });
    }
}
