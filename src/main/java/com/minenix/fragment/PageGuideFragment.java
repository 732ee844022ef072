/*
 * Renders one page of a guide pager, chosen by the position that newInstance stores in the
 * arguments. Positions 0 to 3 each attach their own drawable to the image. Only position 3 reveals
 * the start label. Clicking it records that the guide was shown, opens the login screen when no
 * saved login data exists or the main screen otherwise, and finishes the host activity. The bitmap
 * attached in initView is detached again in onDestroyView.
 */
package com.minenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.base.BaseFragment;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.utils.media.ImageUtils;

public class PageGuideFragment extends BaseFragment {
    public static final String TAG = "FragmentPageGuidItem";
    private View rootView;
    private int position;
    private ImageView ivPageGuid;
    private TextView start;
    private CheckBox cbPageGuid;

    /**
     * Stores the page index in the argument bundle so it survives fragment recreation; initView
     * reads it back under the same "position" key.
     */
    public static PageGuideFragment newInstance(int position) {
        PageGuideFragment f = new PageGuideFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_pageguide, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        Bundle bundle = getArguments();
        // Reads 0 when the key is absent. An instance not built through newInstance has no
        // arguments and would throw here.
        position = bundle.getInt("position", 0);
        ivPageGuid = (ImageView) rootView.findViewById(R.id.ivPageGuid);
        cbPageGuid = (CheckBox) rootView.findViewById(R.id.cbPageGuide);
        cbPageGuid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbPageGuid.setChecked(isChecked);
            }
        });
        start = (TextView) rootView.findViewById(R.id.tvstart);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before navigating, because the activity finishes at the end of
                // this handler.
                SharedPreferencesHelper.setIsShowPageGuid(true);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // Null login data means there is no stored login, so the user goes to
                // LoginActivity; otherwise the prepared MainActivity intent is started.
                if (SharedPreferencesHelper.getLoginSucceedData() == null) {
                    Intent stIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(stIntent);
                } else {
                    intent.setClass(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                // Finishing the host activity removes the guide from the back stack, so pressing
                // Back on the next screen does not return here.
                getActivity().finish();
            }
        });
        FragmentActivity context = getActivity();
        // A position outside 0 to 3 matches no case, which leaves the image empty and the start
        // label at its layout visibility.
        switch (position) {
            case 0:
                ImageUtils.bitmapAttach(context, ivPageGuid, R.drawable.yindaoye0);
                break;
            case 1:
                ImageUtils.bitmapAttach(context, ivPageGuid, R.drawable.yindaoye01);
                break;
            case 2:
                ImageUtils.bitmapAttach(context, ivPageGuid, R.drawable.yindaoye02);
                break;
            case 3:
                ImageUtils.bitmapAttach(context, ivPageGuid, R.drawable.yindaoye03);
                // Only the last page shows the start control. For example, newInstance(3) gets
                // yindaoye03 plus a visible start label.
                start.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the bitmapAttach call in initView, releasing the image before the view
        // hierarchy is torn down.
        ImageUtils.bitmapDetach(ivPageGuid);
        super.onDestroyView();
    }
}
