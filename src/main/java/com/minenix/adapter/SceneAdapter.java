/*
 * Shows each Sort as a full-width banner in a RecyclerView, loading an image whose URL is the
 * stored template prefix plus the sort's type and ".png". Banner height is fixed from the screen
 * width at construction. Every row's click comes to this adapter, which finds the tapped position
 * through the RecyclerView kept in onAttachedToRecyclerView and passes it to the registered
 * listener.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.Sort;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.ViewHolder> implements View.OnClickListener {

    private List<Sort> list;
    private OnItemClickListener listener;
    private RecyclerView recycler;
    private int width;
    private int height;
    private Context mContext;


    public SceneAdapter(Context context){
        mContext=context;
        list=new ArrayList<>();
        width=AppCtx.getInstance().getScreenWidth();
        // Integer math in a 750:260 proportion; a 1080 px screen gives 1080 * 260 / 750 = 374 px.
        height=width*260/750;
    }

    /**
     * Live list; callers fill it and must notify the adapter themselves.
     */
    public List<Sort> getList(){
        return list;
    }

    public void setListener(OnItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler=recyclerView;
    }

    @Override
    public int getItemCount(){
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sort sort=list.get(position);

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        holder.scene_cover.setLayoutParams(params);
        // Decodes at three quarters of the shown size, 810x280 on a 1080 px screen, and lets the
        // view scale it up.
        Picasso.with(mContext)
                .load(SharedPreferencesHelper.getTemplateTypeBgPrefix()+ sort.getType()+".png")
                .resize(width*3/4,height*3/4)
                .placeholder(R.drawable.changjin_banner_quesheng)
                .error(R.drawable.changjin_banner_quesheng)
                .into(holder.scene_cover);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.adapter_fragment_scene,parent,false);
        // One listener, this adapter, serves every row, so nothing has to be rebound per position.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when there is no listener or while item animations run; recycler is set
        // only once the adapter is attached.
        if (listener!=null&&!recycler.getItemAnimator().isRunning()){
            int position=recycler.getChildAdapterPosition(v);
            // Covers NO_POSITION (-1) and positions past the end after the list shrank.
            if (position<0||position>list.size()-1){
                return;
            }
            listener.onItemClick(position,list.get(position),v);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView scene_cover;

        public ViewHolder(View itemView) {
            super(itemView);
            scene_cover=(ImageView)itemView.findViewById(R.id.image_scene_cover);
        }
    }

    public interface OnItemClickListener{
        public void onItemClick(int position,Sort sort,View view);
    }
}
