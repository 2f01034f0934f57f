package com.zendavo.nulle.activity.device.lock;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.BaseActivity;
import com.zendavo.nulle.utils.TitleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One lock's history: its alarms (extra "where" = "alarm", from the settings menu) or its
 * temporary authorizations ("temporary", from the authorization screen). The lock is the long
 * address in the extra "lockAddress".
 */
public class LockHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_empty;
    private RecyclerView recyclerView;
    private MyAdapter adapter;

    private String where;
    private String lockAddress;
    /** one row each: {time, content} */
    private List<String[]> list = new ArrayList<>();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_lock_history);
        TitleUtils.setStatusTextColor(true, this);
    }

    @Override
    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        tv_empty = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recyclerView);
        where = getIntent().getStringExtra("where");
        lockAddress = getIntent().getStringExtra("lockAddress");
    }

    @Override
    public void initData() {
        rl_back.setOnClickListener(this);
        tv_title.setText("temporary".equals(where) ? R.string.lock_history_temporary : R.string.lock_history_alarm);
        recyclerView.setLayoutManager(new LinearLayoutManager(ct));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        showList(new ArrayList<>());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * The cloud's ApiService has no call yet that lists a lock's alarm or authorization history,
     * so the list stays empty until one is there to fill it with {time, content} rows.
     */
    private void showList(List<String[]> rows) {
        list = rows;
        adapter.notifyDataSetChanged();
        tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ct).inflate(R.layout.lock_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tv_time.setText(list.get(position)[0]);
            holder.tv_content.setText(list.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView tv_time;
            private final TextView tv_content;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_content = itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
