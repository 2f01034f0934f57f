/*
 * Shows a lock's history in a RecyclerView. initData sets the title from "where", binds the
 * adapter to an empty list and asks the cloud for the rows, which showList then puts in place of
 * the list. The request and its retry after a token refresh both use the extras read in initView,
 * so those must be read before initData runs. A -2 reply refreshes the access token and repeats
 * the request. Network failures and failed refreshes show the network error dialog; other codes
 * show a message.
 */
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
import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.RefreshTokenHelper;
import com.zendavo.nulle.net.head.LockHistoryHeader;
import com.zendavo.nulle.net.response.LockHistoryEntity;
import com.zendavo.nulle.utils.MsgType;
import com.zendavo.nulle.utils.TitleUtils;
import com.zendavo.nulle.utils.TongDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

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

    /**
     * Sent to the cloud unchanged as the history kind. Only "temporary" picks the temporary title;
     * any other value, null included, gets the alarm title.
     */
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
        // Starting with an empty list shows the empty text until the reply arrives.
        showList(new ArrayList<>());
        lockHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /** The cloud's history of this lock, of the kind in "where". */
    private void lockHistory() {
        // Each call builds a new request from the same fields, so a retry after a refresh asks for
        // the same lock and kind.
        ApiService.newInstance(this)
                .lockHistory(new LockHistoryHeader(ct, lockAddress, where))
                .enqueue(new retrofit2.Callback<LockHistoryEntity>() {
                    @Override
                    public void onResponse(Call<LockHistoryEntity> call, Response<LockHistoryEntity> response) {
                        LockHistoryEntity entity = response.body();
                        // On code 1 each entry becomes a {time, content} pair in reply order, and
                        // the pairs replace the list instead of being added to it.
                        if (1 == entity.getCode()) {
                            List<String[]> rows = new ArrayList<>();
                            for (LockHistoryEntity.DataBean bean : entity.getData()) {
                                rows.add(new String[]{bean.getTime(), bean.getContent()});
                            }
                            showList(rows);
                        } else if (-2 == entity.getCode()) {
                            // -2 leads to a token refresh and then a second call of lockHistory.
                            setToken();
                        } else {
                            MsgType.showMsg(ct, entity.getCode());
                        }
                    }

                    @Override
                    public void onFailure(Call<LockHistoryEntity> call, Throwable t) {
                        // A failure shows the dialog and leaves the current list, empty on first
                        // load, as it is.
                        TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
                    }
                });
    }

    // 刷新access_token
    private void setToken() {
        // On success the whole request is repeated; on failure only the error dialog shows.
        new RefreshTokenHelper(ct, new RefreshTokenHelper.RefreshCallback() {
            @Override
            public void onSuccess() {
                lockHistory();
            }

            @Override
            public void onFailed(int errCode) {
                TongDialog.showDialog(getResources().getString(R.string.net_err), ct);
            }
        }).refreshAccessToken();
    }

    /** Shows the rows {time, content}, or "暂无记录" when there are none. */
    private void showList(List<String[]> rows) {
        // The field is swapped before notifyDataSetChanged, so the adapter's count and rows come
        // from the new list.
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
            // Index 0 is the time and 1 the content, as lockHistory builds them.
            holder.tv_time.setText(list.get(position)[0]);
            holder.tv_content.setText(list.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            // Reads the field on each call, so the count follows every showList.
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
