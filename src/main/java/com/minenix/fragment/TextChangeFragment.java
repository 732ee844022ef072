/*
 * Lets the user restyle one text component in a web-based editor through three tabs: a font grid,
 * a size slider and a color strip. The component id arrives in a GetTextFontEvent, which also
 * loads that component's current font, size and color into the controls; until then no edit leaves
 * this fragment. Each user choice becomes a javascript: call naming that component, posted on
 * EventBus as a DiyWebViewChangeUrlEvent, and a font choice can also post a preview event.
 * DownLoadFontInfoEvent feeds back font download progress, which decides which fonts can be
 * picked. The fragment registers on EventBus in onCreate and unregisters in onDestroy.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.minenix.R;
import com.minenix.adapter.TextColorAdapter;
import com.minenix.adapter.TextStyleAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ClickDiyShadowEvent;
import com.minenix.eventbus.DiyWebViewChangeUrlEvent;
import com.minenix.eventbus.DownLoadFontInfoEvent;
import com.minenix.eventbus.GetTextFontEvent;
import com.minenix.eventbus.SetFontPreviewEvent;
import com.minenix.helper.FontHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.manager.FontManager;
import com.minenix.model.Font;
import com.minenix.model.ProductData;
import com.minenix.model.TextColorTab;
import com.minenix.utils.common.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Function   文字修改界面的Fragment
 */
public class TextChangeFragment extends BaseFragment {
    private Context context;
    private ImageView iv_exit;
    private TextView[] tv_tabs = null;
    private View[] v_tablines = null;
    private RecyclerView rv_textStyleContent = null;
    private RecyclerView rv_textColorContent = null;
    private LinearLayout ll_titleContainer = null;
    private SeekBar sb_textSize;
    private TextView tv_seekTextSize;
    private TextColorAdapter colorAdapter;
    private TextStyleAdapter styleAdapter;
    private List<TextColorTab> colorList;
    private List<Font> fontList;
    /**
     * Id of the text component being edited, taken from GetTextFontEvent; while it is null, every
     * selection only changes the local UI and nothing is sent to the web page.
     */
    private String comp;
    /**
     * True only while onEventMainThread(GetTextFontEvent) pushes values into the controls, so the
     * seek bar callback moves its label without sending the incoming size straight back.
     */
    private boolean isFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_textchange, container, false);
        // Order matters: initView creates both adapters and takes their backing lists, initData
        // fills those lists, and addListener needs the adapters to exist.
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        rv_textStyleContent = (RecyclerView) view.findViewById(R.id.rv_textChange_textStyle);
        ll_titleContainer = (LinearLayout) view.findViewById(R.id.ll_textChange_titleContainer);
        rv_textColorContent = (RecyclerView) view.findViewById(R.id.rv_textChange_textColor);
        sb_textSize = (SeekBar) view.findViewById(R.id.sb_textChange_textSize);
        tv_seekTextSize = (TextView) view.findViewById(R.id.tv_textChange_textSize);
        iv_exit = (ImageView) view.findViewById(R.id.iv_exit);
    }

    private void initView() {
        initTitleView();
        initTextStyleView();
        initTextColorView();
        initTextSizeView();
    }

    private void initData() {
        loadColorData();
        loadStyleData();
    }

    private void addListener() {
        colorAdapter.setListener(new TextColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextColorTab info, View view) {
                MobclickAgent.onEventValue(context, "action_change_fontcolor", null, 0);
                selectColor(position);
            }
        });
        styleAdapter.setListener(new TextStyleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Font info, View view) {
                // Only entries whose progress is 101 react. The default entry is given 101, and
                // other values set by DownLoadFontInfoEvent, such as -1 for a failure, make the
                // click do nothing.
                if (info.getProgress() == 101) {
                    MobclickAgent.onEventValue(context, "action_change_font", null, 0);
                    selectFont(position);
                }
            }
        });
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exiting only posts a ClickDiyShadowEvent; the fragment itself changes no state
                // here.
                EventBus.getDefault().post(new ClickDiyShadowEvent());
            }
        });
    }

    private void initTitleView() {
        int count = ll_titleContainer.getChildCount();
        tv_tabs = new TextView[count];
        v_tablines = new View[count];
        for (int i = 0; i < count; i++) {
            // Each child of the title container must be a LinearLayout with the tab text at index
            // 0 and its underline at index 1, otherwise these casts fail.
            tv_tabs[i] = (TextView) (((LinearLayout) ll_titleContainer.getChildAt(i)).getChildAt(0));

            v_tablines[i] = ((LinearLayout) ll_titleContainer.getChildAt(i)).getChildAt(1);

            final int position = i;
            tv_tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
        }
        // Starts on the font tab; this also logs the action_to_font event each time the view is
        // created.
        selectTab(0);
    }

    private void initTextStyleView() {
        rv_textStyleContent.setLayoutManager(new GridLayoutManager(context, 4));
        styleAdapter = new TextStyleAdapter(context);
        fontList = styleAdapter.getList();
        rv_textStyleContent.setAdapter(styleAdapter);
        // With no item animator, rows changed by notifyItemChanged during downloads redraw in
        // place.
        rv_textStyleContent.setItemAnimator(null);
    }

    private void initTextColorView() {
        rv_textColorContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new TextColorAdapter(context);
        colorList = colorAdapter.getList();
        rv_textColorContent.setAdapter(colorAdapter);
    }

    private void initTextSizeView() {
        // The bar runs 0..88 and onProgressChanged adds 12, giving text sizes 12 to 100;
        // setTextSizeUI subtracts the same 12.
        sb_textSize.setMax(88);
        sb_textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress + 12;
                // Places the number label along the bar: 10dp at size 12, plus the share (size -
                // 12) / 88 of the screen width less 40dp. For size 56 the share is 44/88, so the
                // label sits 10dp plus half of that width from the left.
                float fl = ScreenUtils.dip2px(10) + (AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(40)) * (progress - 12) / (100 - 12);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins((int) fl, 0, 0, 0);
                tv_seekTextSize.setLayoutParams(lp);
                tv_seekTextSize.setText(progress + "");
                // Skipped while a GetTextFontEvent is syncing the bar. setProgress only fires this
                // callback when the value actually changes, so a matching size sends nothing
                // either way.
                if (!isFirst) {
                    MobclickAgent.onEventValue(context, "action_change_fontsize", null, 0);
                    setTextSize(progress);
                }
            }
        });
    }

    private void loadColorData() {
        String[] colors = getResources().getStringArray(R.array.fontColorArr);
        // Blank choice kept at index 0. selectColorUI(String) falls back to it when nothing
        // matches, and choosing it with selectColor sends "NULL" as the color.
        colorList.add(new TextColorTab("#NULL"));//添加空白选项
        for (int i = 0; i < colors.length; i++) {
            colorList.add(new TextColorTab(colors[i]));
            colorAdapter.notifyDataSetChanged();
        }
    }

    private void loadStyleData() {
        // The list arrives asynchronously, so until a callback runs fontList is empty and a
        // GetTextFontEvent finds no font to select.
        FontManager.getFontList("-1", new FontManager.OnGetFontListListener() {
            @Override
            public void onGetFontList(List<Font> list, String lastUpdateDate) {
                // Default font entry (id -1) goes first, so it is always index 0. selectFont skips
                // the preview for that position. On a failed request only the default entry is
                // added.
                Font font = new Font();
                font.setId(-1);
                font.setProgress(101);
                fontList.add(font);
                // The fetched fonts follow the default entry, and the progress values set by
                // FontHelper.getProgressFontList decide which of them can be clicked.
                fontList.addAll(FontHelper.getProgressFontList(list));
                styleAdapter.notifyDataSetChanged();
                // Stores the fonts' remote urls, which selectFont reads back by id to build the
                // preview.
                SharedPreferencesHelper.setFontRurl(list);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Font font = new Font();
                font.setId(-1);
                font.setProgress(101);
                fontList.add(font);
                styleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Resets every tab to the normal color and hides every underline, then highlights the chosen
     * tab and shows only its panel: 0 the font grid, 1 the size bar and label, 2 the color strip.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tv_tabs.length; i++) {
            tv_tabs[i].setTextColor(this.getResources().getColor(R.color.diy_tabTitle_textColor));
            v_tablines[i].setVisibility(View.GONE);
        }
        tv_tabs[position].setTextColor(this.getResources().getColor(R.color.wasai_yellow));
        v_tablines[position].setVisibility(View.VISIBLE);

        switch (position) {
            case 0:
                MobclickAgent.onEventValue(context, "action_to_font", null, 0);
                rv_textStyleContent.setVisibility(View.VISIBLE);
                rv_textColorContent.setVisibility(View.GONE);
                sb_textSize.setVisibility(View.GONE);
                tv_seekTextSize.setVisibility(View.GONE);
                break;
            case 1:
                MobclickAgent.onEventValue(context, "action_to_fontsize", null, 0);
                rv_textStyleContent.setVisibility(View.GONE);
                rv_textColorContent.setVisibility(View.GONE);
                sb_textSize.setVisibility(View.VISIBLE);
                tv_seekTextSize.setVisibility(View.VISIBLE);
                break;
            case 2:
                MobclickAgent.onEventValue(context, "action_to_fontcolor", null, 0);
                rv_textStyleContent.setVisibility(View.GONE);
                rv_textColorContent.setVisibility(View.VISIBLE);
                sb_textSize.setVisibility(View.GONE);
                tv_seekTextSize.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Marks the row, then, if a component is set, sends the color with its first character
     * removed; "#FF0000" is sent as {"color":"FF0000"}.
     */
    private void selectColor(int position) {
        selectColorUI(position);
        if (comp != null) {
            String color = colorList.get(position).getColor();
            String jsonStr = "javascript:wi_n2h_set_text_color('" + comp + "','{\"color\":\"" + color.substring(1) + "\"}')";
            DiyWebViewChangeUrlEvent event = new DiyWebViewChangeUrlEvent();
            event.setUrl(jsonStr);
            EventBus.getDefault().post(event);
        }
    }

    private void selectColorUI(int position) {
        for (int i = 0; i < colorList.size(); i++) {
            colorList.get(i).setSelected(false);
        }
        colorList.get(position).setSelected(true);
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by substring, and the first entry whose color contains fontColor wins, so "FF0000"
     * selects "#FF0000".
     */
    private void selectColorUI(String fontColor) {
        boolean flag = false;
        for (int i = 0; i < colorList.size(); i++) {
            if (colorList.get(i).getColor().contains(fontColor)) {
                selectColorUI(i);
                flag = true;
                break;
            }
        }
        if (!flag) {//没有匹配的颜色时选中第一项
            // Like the match branch, this fallback only changes the list selection.
            selectColorUI(0);
        }
    }

    /**
     * Sends the font id and a relative .ttf path built from it; for id 7 the path is
     * ../../../fonts/7/7.ttf.
     */
    private void selectFont(int position) {
        selectFontUI(position);
        if (comp != null) {
            long fontId = fontList.get(position).getId();
            String jsonStr = "javascript:wi_n2h_set_text_font('" + comp + "','{\"font_id\":" + fontId + ",\"url\":\"../../../fonts/" + fontId + "/" + fontId + ".ttf\"}')";
            DiyWebViewChangeUrlEvent event = new DiyWebViewChangeUrlEvent();
            event.setUrl(jsonStr);
            EventBus.getDefault().post(event);

            if (position != 0) {
                //页面预览
                ProductData.FontItem fontItem = new ProductData.FontItem();
                fontItem.setId(fontId);
                fontItem.setLurl("../../../fonts/" + fontId + "/" + fontId + ".ttf");
                // The stored remote url is cut to its last path segment and placed under
                // ./diy/font/, so a url ending in /abc.ttf gives ./diy/font/abc.ttf.
                String rurl = SharedPreferencesHelper.getFontRurl(fontId);
                fontItem.setRurl("./diy/font/" + rurl.substring(rurl.lastIndexOf("/") + 1));
                EventBus.getDefault().post(new SetFontPreviewEvent(fontItem));
            }
        }
    }

    private void selectFontUI(int position) {
        for (int i = 0; i < fontList.size(); i++) {
            fontList.get(i).setSelected(false);
        }
        Font font = fontList.get(position);
        font.setSelected(true);
        styleAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the first entry with this id; if none matches, the current selection stays as it was.
     */
    private void selectFontUI(long fontId) {
        for (int i = 0; i < fontList.size(); i++) {
            if (fontList.get(i).getId() == fontId) {
                selectFontUI(i);
                break;
            }
        }
    }

    private void setTextSize(int textSize) {
        if (comp != null) {
            String jsonStr = "javascript:wi_n2h_set_text_size('" + comp + "','{\"size\":" + textSize + "}')";
            DiyWebViewChangeUrlEvent event = new DiyWebViewChangeUrlEvent();
            event.setUrl(jsonStr);
            EventBus.getDefault().post(event);
        }
    }

    private void setTextSizeUI(int textSize) {
        // Converts a text size back to bar progress, so size 56 becomes 44. SeekBar clamps values
        // outside 0..88 to that range.
        sb_textSize.setProgress(textSize - 12);
    }


    /**
     * Updates every entry carrying the event's id and redraws only those rows; progress -1 also
     * shows a failure toast.
     */
    public void onEventMainThread(DownLoadFontInfoEvent info) {
        for (int i = 0; i < fontList.size(); i++) {
            Font font = fontList.get(i);
            if (info.getId() == font.getId()) {
                font.setProgress(info.getProgress());
                if (info.getProgress() == -1) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                styleAdapter.notifyItemChanged(i);
            }
        }
    }

    public void onEventMainThread(GetTextFontEvent event) {
        // comp is set before the controls are updated.
        comp = event.getComp();

        // Raised around all three updates, but it matters only for the size: the color and font
        // updates here call only the UI methods, which send nothing anyway.
        isFirst=true;
        selectColorUI(event.getFontColor());
        setTextSizeUI(event.getFontSize());
        selectFontUI(event.getFontId());
        isFirst=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新获取当前Activity作为context
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
