/*
 * This menu shows five theme tiles, each opening a ThemeListFragment filtered either by a type
 * number or by a recommended flag. onCreateView inflates the layout, decodes one bitmap per tile
 * and makes this fragment their click listener. onClick turns the tapped tile into a type, a flag,
 * a title and a Constants.currentPage value, passes the first three as arguments and swaps the
 * list into R.id.container on the back stack. onResume marks TempValueUtils.THEME_TAG and sets the
 * host's title, and onDestroyView recycles the five tile bitmaps.
 */
package com.minenix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minenix.R;
import com.minenix.activity.ThemeActivity;
import com.minenix.base.BaseFragment;
import com.minenix.utils.Constants;
import com.minenix.utils.TempValueUtils;
import com.minenix.utils.media.ImageUtils;

public class ThemeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity saved in onCreate; used to inflate the layout and cast to ThemeActivity in
     * onResume, so another host would throw ClassCastException there.
     */
    private Context context;
    private ImageView theme_1;
    private ImageView theme_2;
    private ImageView theme_3;
    private ImageView theme_4;
    private ImageView theme_5;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
    }

    /**
     * 主题fragment
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates with the context saved in onCreate instead of the inflater parameter.
        View v = LayoutInflater.from(this.context).inflate(R.layout.fragment_theme, container, false);
        theme_1 = (ImageView) v.findViewById(R.id.theme_1);
        theme_2 = (ImageView) v.findViewById(R.id.theme_2);
        theme_3 = (ImageView) v.findViewById(R.id.theme_3);
        theme_4 = (ImageView) v.findViewById(R.id.theme_4);
        theme_5 = (ImageView) v.findViewById(R.id.theme_5);
        // These bitmaps belong to this fragment and are freed in recycleBitmap, and they are
        // decoded again each time the view is rebuilt.
        theme_1.setImageBitmap(ImageUtils.readBitmap(getActivity(),R.drawable.bt_theme_1));
        theme_2.setImageBitmap(ImageUtils.readBitmap(getActivity(),R.drawable.bt_theme_2));
        theme_3.setImageBitmap(ImageUtils.readBitmap(getActivity(),R.drawable.bt_theme_3));
        theme_4.setImageBitmap(ImageUtils.readBitmap(getActivity(),R.drawable.bt_theme_4));
        theme_5.setImageBitmap(ImageUtils.readBitmap(getActivity(),R.drawable.bt_theme_5));
        addListener();
        return v;
    }

    @Override
    public void onClick(View view) {

        // -1 means unset. The recommended tile sets only isRecommend to 1, and the other tiles set
        // only type 0 to 3; for example theme_4 gives type 2, isRecommend -1 and currentPage 4.
        int type = -1, isRecommend = -1;
        String titleName = "";
        // An id not listed leaves both values at -1 and the title empty, but the list is still
        // opened.
        switch (view.getId()) {

            case R.id.theme_3:
                isRecommend = 1;
                titleName = "编辑推荐";
                // currentPage follows the tile number 1 to 5, while type runs one lower, so
                // theme_1 gives type 0 and page 1.
                Constants.currentPage = 3;
                break;
            case R.id.theme_2:
                type = 1;
                titleName = "创意艺术";
                Constants.currentPage = 2;
                break;
            case R.id.theme_1:
                type = 0;
                titleName = "时尚炫酷";
                Constants.currentPage = 1;
                break;
            case R.id.theme_4:
                type = 2;
                titleName = "文艺清新";
                Constants.currentPage = 4;
                break;
            case R.id.theme_5:
                type = 3;
                titleName = "极简主义";
                Constants.currentPage = 5;
                break;
        }
        ThemeListFragment themeListFragment = new ThemeListFragment();
        Bundle bundle = new Bundle();
        // Ints under the names ThemeListFragment reads: newType and isRecommend.
        bundle.putInt("newType", type);
        bundle.putInt("isRecommend", isRecommend);
        bundle.putString("titleName", "" + titleName);
        themeListFragment.setArguments(bundle);


        // replace destroys this view, so the tiles are recycled, and addToBackStack lets Back
        // return here and run onCreateView again; getSupportFragmentManager needs a support
        // FragmentActivity host.
        this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, themeListFragment).addToBackStack(null).commit();
    }

    /**
     * Must run after the five views are found in onCreateView, or the fields would still be null.
     */
    public void addListener() {
        theme_1.setOnClickListener(this);
        theme_2.setOnClickListener(this);
        theme_3.setOnClickListener(this);
        theme_4.setOnClickListener(this);
        theme_5.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the tag points back to this screen after returning from the
        // list.
        TempValueUtils.THEME_TAG = TempValueUtils.THEMEFRAGMENT;
        ((ThemeActivity) this.context).setTitleName("模板展示");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleBitmap();

    }
    /**
     * Each tile is cleared before its bitmap is recycled so no view draws a recycled bitmap; the
     * null checks make a second call do nothing except run gc.
     */
    public void recycleBitmap(){
        if (theme_1 != null && theme_1.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) theme_1.getDrawable()).getBitmap();
            theme_1.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
        if (theme_2 != null && theme_2.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) theme_2.getDrawable()).getBitmap();
            theme_2.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
        if (theme_3 != null && theme_3.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) theme_3.getDrawable()).getBitmap();
            theme_3.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
        if (theme_4 != null && theme_4.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) theme_4.getDrawable()).getBitmap();
            theme_4.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
        if (theme_5 != null && theme_5.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) theme_5.getDrawable()).getBitmap();
            theme_5.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
        System.gc();
    }
}
