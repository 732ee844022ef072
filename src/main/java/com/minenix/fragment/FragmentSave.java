/*
 * This screen collects a cover image, a title and a description before an upload, and keeps them
 * in static fields of TempValueUtils that other screens share. onCreateView registers with the
 * default EventBus, inflates the layout and runs initView, which restores saved values and wires
 * the counters, cover picker, submit button and share switch. Tapping the cover asks DiyActivity
 * for an album picture, and the chosen picture arrives through onEvent(GetPicEvent), which decodes
 * it and shows it. Submitting writes the text back, stops if there is no cover, fills an empty
 * title or description with resource defaults, then calls diy.makeUpload().
 */
package com.minenix.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.GetPicEvent;
import com.minenix.utils.BitmapFileDecodeUtils;
import com.minenix.utils.SharedPreferencesUtil;
import com.minenix.utils.TempValueUtils;
import com.minenix.widget.ImageWidget;
import com.minenix.widget.UISwitchButton;

import de.greenrobot.event.EventBus;

public class FragmentSave extends BaseFragment {
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String LOGOURL = "logourl";
    private EditText mETTitle, mETDesc;
    private TextView title_count,content_count;
    private ImageView mLogoImage;
    private UISwitchButton switchButton;
    /**
     * Host activity, cast in initView and used for album picking, default strings and the upload;
     * a host of any other type would make that cast throw ClassCastException.
     */
    DiyActivity diy;
    private ImageView guide5;
    /**
     * Inflated layout, assigned in onCreateView before initView runs, because every view lookup in
     * initView goes through it.
     */
    private View root;

    private void initView() {
        guide5 = (ImageView) root.findViewById(R.id.guide_5);
        // The guide overlay shows only until it is dismissed once, because the tap stores the flag
        // with setGuide5(true).
        if (SharedPreferencesUtil.getGuide5() == false) {
            guide5.setVisibility(View.VISIBLE);
            guide5.setImageBitmap(ImageWidget.readBitMap(getActivity(), R.drawable.show_page5));
            guide5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide5.setVisibility(View.GONE);
                    // Hiding the overlay does not free its bitmap, so recycleBitmap releases it
                    // here, right away rather than at onDestroy.
                    recycleBitmap();
                    SharedPreferencesUtil.setGuide5(true);
                }
            });
        }
        title_count = (TextView) root.findViewById(R.id.title_count);
        content_count = (TextView) root.findViewById(R.id.content_count);
        mLogoImage = (ImageView) root.findViewById(R.id.ivlogo);
        mETTitle = (EditText) root.findViewById(R.id.ettitle);
        mETTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 15, for example "7/15" after seven characters;
                // this listener only displays the number and does not enforce the limit.
                title_count.setText(s.length() + "/15");
            }
        });
        mETDesc = (EditText) root.findViewById(R.id.etdesc);
        mETDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                content_count.setText(s.length()+"/30");
            }
        });
        diy = (DiyActivity) getActivity();
        Bitmap targetbm;
        // Restores a cover chosen earlier. decodeBitmap is called twice on the same path, once for
        // the bytes and once for their length.
        if (TempValueUtils.logourl != null) {
            Log.i(currentName,"保存页面--------" + TempValueUtils.logourl);
            targetbm = BitmapFactory.decodeByteArray(BitmapFileDecodeUtils.decodeBitmap(TempValueUtils.logourl), 0,BitmapFileDecodeUtils.decodeBitmap(TempValueUtils.logourl).length);
            // Clears any resource image first so the decoded bitmap replaces it.
            mLogoImage.setImageResource(0);
            mLogoImage.setImageBitmap(targetbm);
        }
        // Only non-empty stored values are restored, so an empty one leaves the field as the
        // layout defines it.
        if (!TextUtils.isEmpty(TempValueUtils.title)) {
            mETTitle.setText(TempValueUtils.title);
        }
        if (!TextUtils.isEmpty(TempValueUtils.desc)) {
            mETDesc.setText(TempValueUtils.desc);
        }
        mLogoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 98 is the request code handed to DiyActivity; the picture comes back later as a
                // GetPicEvent, not as a return value.
                diy.getImageFromAlbum(98);
            }
        });
        TextView btReview = (TextView) root.findViewById(R.id.btreview);
        btReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved before validation, so typed values survive even when the
                // missing-cover check stops the upload.
                TempValueUtils.desc = mETDesc.getText().toString();
                TempValueUtils.title = mETTitle.getText().toString();
                //不能为空
                if (TempValueUtils.logourl == null || "".equals(TempValueUtils.logourl)) {
                    Toast.makeText(getActivity(), "请选择一张封面图片！！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty title or description is replaced by R.string.diy_title or
                // R.string.diy_desc, so makeUpload always gets non-empty text.
                if (TempValueUtils.title == null || "".equals(TempValueUtils.title)) {
                    TempValueUtils.title = diy.getResources().getString(R.string.diy_title);
                }
                if (TempValueUtils.desc == null || "".equals(TempValueUtils.desc)) {
                    TempValueUtils.desc = diy.getResources().getString(R.string.diy_desc);
                }
                diy.makeUpload();
            }
        });
        switchButton = (UISwitchButton) root.findViewById(R.id.switch1);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is mirrored into TempValueUtils.isNeedToShare, which other
                // screens read.
                Log.i(currentName,"----" + isChecked);
                if (isChecked) {
                    TempValueUtils.isNeedToShare = true;
                } else {
                    TempValueUtils.isNeedToShare = false;
                }
            }
        });
        // Called after the listener is attached, so if the switch starts unchecked the listener
        // fires and sets isNeedToShare to true.
        switchButton.setChecked(true);
    }

    /**
     * Called by EventBus when a picture is picked. A null event or uri is ignored; otherwise the
     * file is decoded and shown, but TempValueUtils.logourl is not written here.
     */
    public void onEvent(GetPicEvent event) {
        if (event == null || event.uri == null) {
            return;
        }
        Log.i("FragmentPreview", "4获取的封面的图片------" + event.uri);
        Bitmap targetbm;
        Log.i("FragmentSave","图片长度----" + event.uri);
        targetbm = BitmapFactory.decodeByteArray(BitmapFileDecodeUtils.decodeBitmap(event.uri), 0,BitmapFileDecodeUtils.decodeBitmap(event.uri).length);
        mLogoImage.setImageResource(0);
        mLogoImage.setImageBitmap(targetbm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
         super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // onCreateView can run again when the view is rebuilt, and greenrobot EventBus throws if
       // the same subscriber registers twice.
       if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        root = getActivity().getLayoutInflater().inflate(R.layout.fragment_save, container, false);
        initView();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleBitmap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches and clears the cover so the destroyed view no longer holds its bitmap; the
        // unregister pairs with the register in onCreateView.
        ImageWidget.bitmapDetach(mLogoImage);
        mLogoImage.setImageResource(0);
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Frees only the guide bitmap. The drawable is cleared before recycle so the view never draws
     * a recycled bitmap, and a second call finds no drawable and only runs gc.
     */
    public void recycleBitmap(){
        if (guide5 != null && guide5.getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) guide5.getDrawable()).getBitmap();
            guide5.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled())
                oldBitmap.recycle();
        }
        System.gc();
    }
}
