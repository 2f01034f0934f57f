/*
 * Shows three non-looping scroll wheels for a reading kind, a threshold value and a
 * higher-or-lower choice, and returns the pick to the caller when the back view is tapped.
 * onCreate reads the caller's "position" extra and calls init, which sizes the window and sets up
 * the wheels before setData fills them. The first wheel's listener refills the shared values list
 * with the matching unit labels. The click handler reads that same list, so the value it sends
 * follows the kind last picked.
 */
package com.zendavo.nulle.activity.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendavo.nulle.R;
import com.zendavo.nulle.utils.TitleUtils;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置参数
 *
 */
public class SetParameterActivity extends Activity {
    private static final String TAG = "SetParameterActivity";
    private LoopView loopView, loopView1, loopView2;
    private String position;
    private List<String> kinds = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private List<String> comparisons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setparameter);
        TitleUtils.setStatusTextColor(true, this);
        // This is only echoed back unchanged in the result Intent, so the caller can match the
        // result to its request.
        position = getIntent().getStringExtra("position");
        init();
    }

    private void init() {
        // Widens the window to the full screen width and centres it; the changed attributes only
        // apply once they are written back with setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        loopView = findViewById(R.id.loopView);
        loopView1 = findViewById(R.id.loopView1);
        loopView2 = findViewById(R.id.loopView2);
        //设置是否循环播放
        loopView.setNotLoop();
        loopView1.setNotLoop();
        loopView2.setNotLoop();
        setData();
    }

    private void setData() {
        kinds.add("温度");
        kinds.add("湿度");

        loopView.setItems(kinds);

        // 设置初始位置
        loopView.setInitPosition(0);
        // The 91 temperature labels are offset by 20, so index 0 is "-20℃" and index 90 is "70℃",
        // which matches the kind wheel starting on index 0.
        for (int i = 0; i < 91; i++) {
            values.add((i - 20) + "℃");
        }
        loopView1.setItems(values);
        loopView1.setInitPosition(0);
        comparisons.add("高于");
        comparisons.add("低于");
        loopView2.setItems(comparisons);
        // 设置初始位置
        loopView2.setInitPosition(0);
        //滚动监听
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 0 and 1 follow the order of kinds. The list is cleared and refilled in
                // place, so the click handler reads the new labels; humidity gives 101 labels,
                // "0%" to "100%".
                if (index == 0) {
                    values.clear();
                    for (int i = 0; i < 91; i++) {
                        values.add((i - 20) + "℃");
                    }
                } else if (index == 1) {
                    values.clear();
                    for (int i = 0; i < 101; i++) {
                        values.add(i + "%");
                    }
                }
                // Setting the items again and going back to index 0 keeps the value wheel's
                // position inside the new list, which may be shorter (91 labels) than the one it
                // replaces (101).
                loopView1.setItems(values);
                // 设置初始位置
                loopView1.setInitPosition(0);
                //滚动监听
                loopView1.setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {

                    }
                });
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each (kind, comparison) pair maps to one code from 1 to 4, and with two entries
                // per wheel all four pairs are covered; for example humidity (1) with lower (1)
                // gives 4.
                int type = -1;
                int p1 = loopView.getSelectedItem();//参数类型列表的选中位置
                int p2 = loopView2.getSelectedItem();//高于/低于列表的选中位置
                // 1.温度高于 2.温度低于 3.湿度高于 4.湿度低于
                if (p1 == 0&&p2==0) {
                    type = 1;
                }else if (p1 == 0&&p2==1){
                    type = 2;
                }else if (p1 == 1&&p2==0){
                    type = 3;
                }else if (p1 == 1&&p2==1){
                    type = 4;
                }

                Intent intent = new Intent();
                // The code goes back as a string, for example "4", next to the echoed position.
                intent.putExtra("position", position);
                intent.putExtra("requestIndex", type+"");
                // The sent value is the selected label with its one-character unit cut off, so
                // "-5℃" gives "-5" and "45%" gives "45". It reads values, so it follows whichever
                // unit list the first wheel last loaded.
                intent.putExtra("requestValue", values.get(loopView1.getSelectedItem()).substring(0,values.get(loopView1.getSelectedItem()).length()-1));
                setResult(RESULT_OK, intent);
                finish();

            }
        });

    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_phone_exit);
    }
}
