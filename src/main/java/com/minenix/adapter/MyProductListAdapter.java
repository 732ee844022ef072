/*
 * Shows a list of products as cards two to a row, each sized to the screen and to its logo's
 * aspect ratio, with a view count and a badge for shared products. The adapter itself is the click
 * and long-click handler for every card. It uses the RecyclerView it was attached to in
 * onAttachedToRecyclerView to turn the tapped view into a list position before calling the
 * registered OnItemClickListener. Click handling therefore needs the adapter to be attached first.
 * The list passed in is kept by reference, and getItemCount reads its size on each call.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.model.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyProductListAdapter extends RecyclerView.Adapter<MyProductListAdapter.ViewHolder> implements View.OnClickListener,View.OnLongClickListener {

    private List<Product> list;
    private Context context;
    /**
     * Set only in onAttachedToRecyclerView; both click handlers dereference it.
     */
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener=listener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position, Product product, View view);
        void onLongClick(int position, Product product, View view);
    }

    public MyProductListAdapter(List<Product> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler=recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product info=list.get(position);
        // two columns; keep the logo's aspect ratio
        int width=(AppCtx.getInstance().getScreenWidth()-10)/2;
        // Integer math keeps the logo's height-to-width ratio; a logo width of 0 throws
        // ArithmeticException. Example: screen width 1090 gives (1090-10)/2 = 540, and a 400x300
        // logo gives 540*300/400 = 405.
        int height=width*info.getLogoHeight()/info.getLogoWidth();
        holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
        // Picasso decodes the image at three quarters of the view size, so 540x405 becomes
        // 405x303, and the ImageView scales it up to fill the view.
        Picasso.with(context).load(info.getLogoUrl()).resize(width*3/4,height*3/4).into(holder.imageView);
        holder.textView.setText(info.getName());
        holder.textView_count.setText("浏览  "+info.getBrowseTimes());
        // Both branches set visibility because holders are recycled and would otherwise keep the
        // previous product's badge; any value other than 1 hides it.
        if(info.getIsShare()==1){
            holder.ll_yifenxiang.setVisibility(View.VISIBLE);
        }else{
            holder.ll_yifenxiang.setVisibility(View.GONE);
        }
    }

    @Override
    public MyProductListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_userinfo,parent,false);
        // One adapter instance serves as listener for every item view, so the position must be
        // looked up from the view at click time.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the item animator runs. NO_POSITION is skipped because a view
        // being removed or not yet laid out has no adapter position.
        if(listener!=null&&!recycler.getItemAnimator().isRunning()){
            int position=recycler.getChildAdapterPosition(v);
            if(position!=RecyclerView.NO_POSITION) listener.onItemClick(position, list.get(position), v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(listener!=null&&!recycler.getItemAnimator().isRunning()){
            int position=recycler.getChildAdapterPosition(v);
            if(position!=RecyclerView.NO_POSITION) listener.onLongClick(position, list.get(position), v);
        }
        // Returns true even with no listener, which consumes the long press so Android does not
        // also deliver a click.
        return true;
    }

    /**
     * Caches the child views of item_userinfo once per inflated row so binding avoids repeated
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView,textView_count;
        private LinearLayout ll_yifenxiang;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_item_userinfo);
            textView = (TextView) itemView.findViewById(R.id.textView_item_userinfo);
            textView_count=(TextView)itemView.findViewById(R.id.textView_item_view);
            ll_yifenxiang=(LinearLayout)itemView.findViewById(R.id.ll_yifenxiang);
        }
    }
}
