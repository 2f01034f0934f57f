/*
 * Loads one timed entry into seven day check boxes, two number pickers and an on/off box, then
 * packs the edited values back into strings for the caller. initView sets the picker ranges before
 * initData sets their values. That order is needed because NumberPicker clamps a value to its
 * current range, and a range left at its default would pin any hour to 0.
 */
package com.zendavo.nulle.activity.security;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.utils.TitleUtils;

/**
 * 设置时间: edits one timed entry. Extras in (all String): "week" seven comma-separated 0/1 flags
 * (Sunday first), "time" "H:M", "index" "0" off / "1" on, "where" "add" or "change", and
 * "position" with "change". Save returns RESULT_OK with week, time, index and, for "change",
 * position.
 */
public class SetExecutionTimeActivity extends BaseActivity {
    /**
     * Box i stands for entry i of the week string, with Sunday at 0, so this order must match that
     * string.
     */
    private static final int[] WEEK_IDS = {R.id.cb_week0, R.id.cb_week1, R.id.cb_week2, R.id.cb_week3,
            R.id.cb_week4, R.id.cb_week5, R.id.cb_week6};
    private NumberPicker np_hour;
    private NumberPicker np_minute;
    private CheckBox cb_open;
    private CheckBox[] cb_week = new CheckBox[7];
    private String where;
    private String position;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.setexecutiontime_activity);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        np_hour = findViewById(R.id.np_hour);
        np_minute = findViewById(R.id.np_minute);
        cb_open = findViewById(R.id.cb_open);
        for (int i = 0; i < 7; i++) {
            cb_week[i] = findViewById(WEEK_IDS[i]);
        }
        np_hour.setMinValue(0);
        np_hour.setMaxValue(23);
        np_minute.setMinValue(0);
        np_minute.setMaxValue(59);
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        where = intent.getStringExtra("where");
        position = intent.getStringExtra("position");
        String[] week = intent.getStringExtra("week").split(",");
        // A shorter week string leaves the later days unchecked; entries past the seventh are
        // ignored.
        for (int i = 0; i < 7 && i < week.length; i++) {
            cb_week[i].setChecked("1".equals(week[i].trim()));
        }
        String[] time = intent.getStringExtra("time").split(":");
        // Hours and minutes are parsed as plain numbers, so "08:05" and "8:5" load the same.
        np_hour.setValue(Integer.parseInt(time[0].trim()));
        np_minute.setValue(Integer.parseInt(time[1].trim()));
        // Any value other than "0", a missing extra included, loads as on.
        cb_open.setChecked(!"0".equals(intent.getStringExtra("index")));
    }

    private void save() {
        StringBuilder week = new StringBuilder();
        // For example, with only Sunday and Saturday checked this builds "1,0,0,0,0,0,1".
        for (int i = 0; i < 7; i++) {
            if (i > 0) {
                week.append(",");
            }
            week.append(cb_week[i].isChecked() ? "1" : "0");
        }
        // The time is written without zero padding: 8 hours 5 minutes becomes "8:5".
        Intent intent = new Intent()
                .putExtra("week", week.toString())
                .putExtra("time", np_hour.getValue() + ":" + np_minute.getValue())
                .putExtra("index", cb_open.isChecked() ? "1" : "0");
        // An added entry returns no position at all.
        if ("change".equals(where)) {
            intent.putExtra("position", position);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
