/*
 * Shows the three radio-frequency icons in a three-column grid and returns the index of the tapped
 * one to the caller. MySelectAdapter binds one MySelectViewHolder per element of rfIcon. A tap
 * sets RESULT_OK with that index as a string extra and closes the activity. The back button closes
 * it with no result set.
 */
package com.zendavo.nulle.activity.security;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.utils.TitleUtils;

/**
 * 设置射频界面的图标
 */
public class SelectRFIconActivity extends BaseActivity {
    private TextView tv_title;
    private RecyclerView recyclerView;
    /**
     * Same drawables in the same order as RadioFrequencyActivity's array, so an index returned
     * here names the same icon there.
     */
    private int[] rfIcon = new int[]{R.drawable.euq_rfpbtn,
            R.drawable.euq_rfdoor,
            R.drawable.euq_rfsmock,};

    @Override
    public void setContentLayout() {
        setContentView(R.layout.select_sight_acticity);

        TitleUtils.setStatusTextColor(true,this);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.select_sight_recycler);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_title = findViewById(R.id.tv_title);
    }

    @Override
    public void initData() {
        tv_title.setText("设置射频图标");
        // Three columns put all three icons on one row.
        recyclerView.setLayoutManager(new GridLayoutManager(ct, 3));
        MySelectAdapter mySelectAdapter = new MySelectAdapter();
        recyclerView.setAdapter(mySelectAdapter);
    }

    class MySelectAdapter extends RecyclerView.Adapter<MySelectViewHolder> {
        @Override
        public MySelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(ct, R.layout.select_sight_icon_item, null);
            return new MySelectViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MySelectViewHolder holder, final int position) {
            // position runs 0..2 because getItemCount returns rfIcon.length.
            holder.imageView.setImageResource(rfIcon[position]);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The adapter position is returned as a string extra under "icon". It is 0..2,
                    // one entry per element of rfIcon.
                    intent.putExtra("icon", ""+ position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rfIcon.length;
        }
    }

    class MySelectViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public MySelectViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.select_item_iv);
        }
    }

}
