/*
 * Fetches the user's messages once at startup, using MessageHead with the fixed arguments "1" and
 * "100". It shows them as a vertical list of date groups, each holding a nested list of entries.
 * The outer adapter is bound empty in initView and refreshed when a response with code 1 replaces
 * list. A null body, any other code or a network failure leaves the screen empty.
 */
package com.zendavo.nulle.activity.user;

import android.graphics.Rect;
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
import com.zendavo.nulle.net.head.MessageHead;
import com.zendavo.nulle.net.response.MessageEntity;
import com.zendavo.nulle.utils.TitleUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_back;
    RecyclerView recyclerView;
    MyAdapter adapter;
    /**
     * MyAdapter reads this field directly, so replacing it and then calling notifyDataSetChanged
     * is enough to redraw.
     */
    List<MessageEntity.DataBean> list = new ArrayList<>();

    public void setContentLayout() {
        setContentView(R.layout.message_activity);
        TitleUtils.setStatusTextColor(true,this);
    }

    public void initView() {
        rl_back = findViewById(R.id.rl_back);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHorizontalScrollBarEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ct);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Bound before any data arrives, so the list starts with zero rows.
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void initData() {
        rl_back.setOnClickListener(this);
        messageList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

        }
    }

    private void messageList() {
        ApiService.newInstance(ct)
                .messageList(new MessageHead(ct, "1", "100"))
                .enqueue(new Callback<MessageEntity>() {
                    @Override
                    public void onResponse(Call<MessageEntity> call, Response<MessageEntity> response) {
                        // Retrofit's body() is null for a non-2xx response, so this check also
                        // stops on HTTP errors.
                        MessageEntity messageEntity = response.body();
                        if (messageEntity == null) {
                            return;
                        }
                        if (messageEntity.getCode() == 1) {
                            list = messageEntity.getData();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageEntity> call, Throwable t) {

                    }
                });
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.messagelist_item, parent, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each bind sets a new layout manager and a new inner adapter for the row's contents.
            // The gap decoration is added once per row view, so a rebound row keeps one.
            MessageEntity.DataBean dataBean = list.get(position);
            holder.tv_date.setText(dataBean.getDate());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ct);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.mrecycler.setLayoutManager(linearLayoutManager);
            if (holder.mrecycler.getItemDecorationCount() == 0) {
                holder.mrecycler.addItemDecoration(new SpacesItemDecoration(5));
            }
            // The inner adapter takes the row position and the group's contents list, and a new
            // one is made on every bind.
            holder.mrecycler.setAdapter(new MyItemAdapter(position, list.get(position).getContents()));
            holder.mrecycler.setFocusable(false);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_date;
            RecyclerView mrecycler;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_date= itemView.findViewById(R.id.tv_date);
                mrecycler= itemView.findViewById(R.id.mrecycler);
            }
        }
    }


    class MyItemAdapter extends RecyclerView.Adapter<MyItemAdapter.MyViewHolder> {

        int row;
        List<MessageEntity.DataBean.ContentsBean> contents;


        public MyItemAdapter(int position, List<MessageEntity.DataBean.ContentsBean> contents) {
            row = position;
            this.contents = contents;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.messageitem_list, parent, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Time and content are joined with no separator, so "08:00" and "Door opened" show as
            // "08:00Door opened".
            holder.tv_title.setText(contents.get(position).getTime()+contents.get(position).getContent());
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_title= itemView.findViewById(R.id.tv_title);
            }
        }
    }


    /**
     * Adds space pixels below each item and leaves the other sides at zero. The grouped lists use
     * 5, which puts a 5-pixel gap under every entry, including the last one.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }
}
