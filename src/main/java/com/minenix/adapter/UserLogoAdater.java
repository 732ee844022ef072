package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.helper.StepIntoHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of the users who browsed an opus, in a horizontal row. The list holds their user
 * ids; an avatar's URL is built from the id as the models do. Tapping an avatar opens that user.
 */
public class UserLogoAdater extends RecyclerView.Adapter<UserLogoAdater.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<Integer> list;
    private RecyclerView recycler;

    public UserLogoAdater(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<Integer> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Picasso.with(context).load(AppCtx.getInstance().getLogoPrifix() + list.get(position) + ".png" + "@80w_80h.jpg")
                .transform(UserCommentAdapter.ROUND_TRANSFORM)
                .resize(80, 80)
                .centerCrop()
                .placeholder(R.drawable.drawer_default)
                .error(R.drawable.drawer_default)
                .into(holder.iv_userLogo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_logo, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        int position = recycler.getChildAdapterPosition(v);
        if (position >= 0 && position <= list.size() - 1) {
            StepIntoHelper.toUserInfo(context, list.get(position));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_userLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_userLogo = (ImageView) itemView.findViewById(R.id.iv_item_userLogo);
        }
    }
}
