/*
 * Feeds a JazzyViewPager with pages for Attitude entries, each page showing a rounded logo, title,
 * reason text, browse count and date inside a dark card. The constructor inflates a pool of four
 * page views, sizes their images from the home page height, and stores a ViewHolder in each view's
 * tag. instantiateItem reuses pool entry position % 4, fills it from the list, and records it on
 * the pager for that position so destroyItem can look it up and remove it. getItemPosition returns
 * POSITION_NONE so all pages are rebuilt after notifyDataSetChanged, which refills the reused pool
 * views from current data.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Attitude;
import com.minenix.widget.JazzyViewPager;
import com.minenix.widget.OutlineContainer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AttitudeAdapter extends PagerAdapter {

    private Context context;
    private List<Attitude> list;
    private int width;
    private int height;
    /**
     * Fixed pool of four page views reused in turn; a page's entry is its position modulo the
     * array length.
     */
    private View[] views;
    private LayoutInflater inflater;
    private JazzyViewPager jvp;


    class ViewHolder {
        ImageView iv_content;
        CardView cv_container;
        TextView tv_title;
        TextView tv_content;
        TextView tv_browerCount;
        TextView tv_date;
    }

    public AttitudeAdapter(Context context, JazzyViewPager jazzyViewPager, int homePageHeight) {
        views = new View[4];
        this.context = context;
        this.jvp = jazzyViewPager;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // Image width is 471/657 of the given height and image height keeps a 622:634
        // width-to-height ratio; example: homePageHeight 657 gives width 471 and height
        // 471*634/622 = 480 after integer division.
        width = homePageHeight * 471 / 657;
        height = width * 634 / 622;
        for (int i = 0; i < views.length; i++) {
            // Inflated with no parent because instantiateItem adds the view to the pager container
            // later.
            views[i] = inflater.inflate(R.layout.item_attitude_fragment_adapter, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.iv_content = (ImageView) views[i].findViewById(R.id.iv_item_logo);
            viewHolder.tv_content = (TextView) views[i].findViewById(R.id.tv_item_descript);
            viewHolder.tv_title = (TextView) views[i].findViewById(R.id.tv_item_title);
            viewHolder.tv_browerCount = (TextView) views[i].findViewById(R.id.tv_item_browerCount);
            viewHolder.iv_content.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            viewHolder.cv_container = (CardView) views[i].findViewById(R.id.cv_item_container);
            viewHolder.tv_date = (TextView) views[i].findViewById(R.id.tv_item_date);
            // The tag carries the ViewHolder so instantiateItem reaches the child views without
            // calling findViewById again.
            views[i].setTag(viewHolder);
            // Every card gets the same dark background regardless of its data.
            viewHolder.cv_container.setCardBackgroundColor(Color.parseColor("#1f1f1f"));
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager destroy and recreate every page on notifyDataSetChanged, so pool views
        // are refilled rather than left showing old entries.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: positions 1 and 5 both map to pool entry 1, so the same view object serves
        // both.
        View view = views[position % views.length];
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final Attitude attitude = list.get(position);
        Picasso.with(context).load(attitude.getLogoUrl())
                .transform(new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        int width = source.getWidth();
                        int height = source.getHeight();
                        Bitmap output = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setAntiAlias(true);
                        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        Canvas canvas = new Canvas(output);
                        RectF rect = new RectF(0.0f, 0.0f, width, height);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        // Corner radius is a fixed 3 pixels in bitmap coordinates, with no dp
                        // conversion.
                        canvas.drawRoundRect(rect, 3, 3, paint);
                        source.recycle();
                        return output;
                    }

                    @Override
                    public String key() {
                        return "roundrect";
                    }
                })
                .resize(350, 350).centerInside().into(viewHolder.iv_content);
        viewHolder.tv_title.setText(attitude.getName());
        // A reason stored as the literal text "null" is shown as an empty string.
        viewHolder.tv_content.setText(attitude.getReason().equals("null") ? "" : attitude.getReason());
        viewHolder.tv_browerCount.setText(attitude.getBrowseTimes() + "");
        viewHolder.tv_date.setText(attitude.getCreateTime());
        viewHolder.cv_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toDetail(context, attitude.getUrl(), attitude.getName(), attitude.getId(), attitude.getLogoUrl(), attitude.getUrl(), true);
            }
        });
        // Registers this view under its position; destroyItem asks the pager for the view at that
        // same position instead of using the object it is given.
        jvp.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView(jvp.findViewFromObject(position));
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, final Object object) {
        boolean result = false;
        // When the pager wraps a page in an OutlineContainer, the object returned by
        // instantiateItem is the wrapper's first child, so that child is compared rather than the
        // wrapper.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == object;
        } else {
            result = view == object;
        }
        return result;


    }

    public List<Attitude> getList() {
        return list;
    }

}
