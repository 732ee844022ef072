/*
 * Builds list rows from a string-array resource, one row per entry, in array order. Entries equal
 * to "empty1" become blank spacer rows. Every other entry gets a title row, and the one entry
 * matched by the literal in getView also shows a switch bound to a stored preference. Toggling
 * that switch sends the new value through MessageManager behind a loading dialog, and the
 * preference is only written after the request succeeds.
 */
package com.minenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.base.BaseActivity;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.manager.MessageManager;
import com.minenix.manager.ProductManager;
import com.minenix.widget.UISwitchButton;

public class SettingAdapter extends BaseAdapter {
	
	private String[] settings;
	private Context mContext;
	
	public SettingAdapter(Context context){
		
		mContext = context;
		// getItem and getItemId both key on the array index, so the array order is the row order.
		settings = mContext.getResources().getStringArray(R.array.setting_array);
		
	}
	
	@Override
	public int getCount() {
		return settings.length;
	}

	@Override
	public Object getItem(int position) {
		return settings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// Spacer entries carry no title and no switch, so nothing else is bound for them.
		if ("empty1".equals(settings[position])) {
			view = View.inflate(mContext, R.layout.vw_empty_item, null);
		} else {
			view = View.inflate(mContext, R.layout.vw_setting_item, null);
			TextView title = (TextView) view.findViewById(R.id.tv_setting_title);
			
			// The switch is looked up in every setting row but is made visible only for the
			// matched entry below.
			final UISwitchButton sb = (UISwitchButton) view.findViewById(R.id.uisb_message);
			if (settings[position].equals("消息提醒")) {
				sb.setVisibility(View.VISIBLE);
				
				// setChecked runs before the listener is attached, so restoring the stored state
				// here sends no request.
				boolean isAchieve = SharedPreferencesHelper.getAchieveMessage();
				sb.setChecked(isAchieve);
				sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,	final boolean isChecked) {
						// The switch set back after a failure shows the stored state again: nothing to send.
						if (isChecked == SharedPreferencesHelper.getAchieveMessage()) return;
						((BaseActivity)mContext).showLoadingDialog("数据正在处理");
						// The context must be a BaseActivity, since it is cast to both show and
						// dismiss the loading dialog.
						MessageManager.modifyNotice(isChecked, new ProductManager.OnGetSucceedListener(){

							@Override
							public void onSuccess() {
								((BaseActivity)mContext).loadingComplete();
								Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
								// Writing only on success keeps the preference equal to the last
								// value the request accepted.
								SharedPreferencesHelper.setAchieveMessage(isChecked);
							}

							@Override
							public void onFailed() {
								((BaseActivity)mContext).loadingComplete();
								Toast.makeText(mContext, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
								// On failure the switch goes back to its earlier state, the stored
								// one, which sends no request; the stored preference is left as it was.
								sb.setChecked(!isChecked);
							}
							
						});
					}});
			}
			title.setText(settings[position]);
		}
		
		return view;
	}

}
