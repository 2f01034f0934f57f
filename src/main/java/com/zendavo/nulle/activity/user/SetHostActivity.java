/*
 * Offers a small menu for one item and reports the choice as an activity result. Rename returns
 * "1" and the second row returns "2", and both echo bindId. Cancel finishes without setting a
 * result.
 */
package com.zendavo.nulle.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;

/**
 * The item menu of a gateway or a grid device: rename returns "result" "1", the second row (the
 * caller's "itemName", else delete) returns "2"; "bindId" comes back as it was sent.
 */
public class SetHostActivity extends BaseActivity implements View.OnClickListener {
    private String bindId;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.user_set_host_activity);
    }

    @Override
    public void initView() {
        // Stored only so back can echo it; a missing extra comes back as "".
        bindId = getIntent().getStringExtra("bindId");
        String itemName = getIntent().getStringExtra("itemName");
        TextView tv_item = findViewById(R.id.tv_item);
        // With no itemName, the row keeps the layout's own text.
        if (!TextUtils.isEmpty(itemName)) {
            tv_item.setText(itemName);
        }
        findViewById(R.id.tv_rename).setOnClickListener(this);
        tv_item.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three views, so the choice is made by view id.
        switch (view.getId()) {
            case R.id.tv_rename:
                back("1");
                break;
            case R.id.tv_item:
                back("2");
                break;
            default:
                // Cancel sets no result, so the caller receives RESULT_CANCELED.
                finish();
                break;
        }
    }

    private void back(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("bindId", bindId == null ? "" : bindId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
