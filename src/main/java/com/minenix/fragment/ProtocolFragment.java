/*
 * Shows the user agreement inside LoginActivity, rendering the protocol string resource as HTML
 * and wiring a back button to the activity's onBack. On each resume it sets the activity's shared
 * current-screen marker to this fragment and sets the title.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.LoginActivity;
import com.minenix.base.BaseFragment;

public class ProtocolFragment extends BaseFragment {
    private Context context = null;
    private TextView tvProtocol = null;
    private ImageView iv_back;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is the host activity. The back handler and onResume cast it to
        // LoginActivity, so this fragment only works inside LoginActivity.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_protocol, container, false);
        tvProtocol = (TextView) v.findViewById(R.id.tvprotocol);
        // Html.fromHtml turns the markup in the resource into styled text for the TextView.
        tvProtocol.setText(Html.fromHtml(getResources().getString(R.string.protocol)));
        iv_back = (ImageView) v.findViewById(R.id.iv_protocol_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) context).onBack();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the static marker names this fragment whenever it comes back to
        // the foreground.
        LoginActivity.currentTag = LoginActivity.PROTOCOLFRAGMENT;
        ((LoginActivity) context).setTitleName("用户协议");
    }

}
