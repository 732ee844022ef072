/*
 * Lets the user write or pick a text of at most 60 characters and returns it through the default
 * EventBus. Tabs of TextChooseFragment pages, one per Sort delivered to getSortList, supply
 * samples. A sample reaches the input through a GetDiyTextEvent or the getContent callback. A
 * TextWatcher keeps a live count of trimmed characters and highlights it past 60. The confirm
 * button posts a GetTextEvent marked as from DIY, then closes. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.minenix.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.GetDiyTextEvent;
import com.minenix.eventbus.GetTextEvent;
import com.minenix.fragment.TextChooseFragment;
import com.minenix.model.Sort;
import com.minenix.model.TextContent;
import com.minenix.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 选字界面
 */
public class TextChooseActivity extends TitleActivity implements AppCtx.OnGetSortListListener,TextChooseFragment.OnGetContentListener{
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	/**
	 * Filled by getSortList and read by MyPagerAdapter for the page count, the titles and each
	 * page's type.
	 */
	private List<Sort> tabTypes;
	private EditText editContent;
	private TextView number;
	/**
	 * The counter's original colours, saved so it can return to them after the over-limit
	 * highlight.
	 */
	private ColorStateList numberColors;
	/**
	 * True only while afterTextChanged rewrites the field, so the nested watcher call stops after
	 * updating the counter.
	 */
	private boolean isChanged = false;

	private String content;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered check avoids a second registration, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void setContentView() {
		setView(R.layout.activity_text_choose);
		setTitle(getResources().getString(R.string.activity_text_choose));
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void initView() {
		// Requests the sorts with this activity as OnGetSortListListener; the list arrives in
		// getSortList.
		AppCtx.getInstance().getContentSort(this);

		editContent = (EditText) findViewById(R.id.edit_template_text);
		number = (TextView) findViewById(R.id.text_length_num);
		numberColors = number.getTextColors();
		editContent.addTextChangedListener(mTextWatcher);

		// 初始化ViewPager
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// 4 dp is converted to pixels for the screen density, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// Keeps up to six pages on each side of the current one alive, so switching tabs does not
		// recreate their fragments.
		pager.setOffscreenPageLimit(6);
		tabs.setViewPager(pager);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		content = intent.getStringExtra("content");
		// Setting the passed-in text runs the TextWatcher, so the counter matches the initial
		// content.
		editContent.setText(content);
	}

	@Override
	protected void addListener() {
		setBack(true);
		setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		setRight(true);
		setRightText("确定");
		setRightTextColor(getResources().getColor(R.color.tab_unchoosed));
		setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				content = editContent.getText().toString();
				// This limit uses the untrimmed length, while the counter shows the trimmed one.
				// For example, 58 letters plus 3 trailing spaces shows 58 but is rejected as 61.
				if (content.length() <= 60){
					GetTextEvent textEvent = new GetTextEvent();
					textEvent.setFromDiy(true);
					textEvent.setText(content);
					EventBus.getDefault().post(textEvent);
					finish();
				}
				else {
					Toast.makeText(TextChooseActivity.this, "文字内容不能超过60个字符", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (isChanged) {
				return;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The count is refreshed before the re-entry check, so it also runs on the nested
			// call. Trimming means "  ab " shows 2.
			number.setText("" + temp.toString().trim().length());
			if (isChanged) {
				return;
			}
			// setText re-enters this watcher synchronously, and isChanged makes that call return
			// right after the counter. setSelection then puts the cursor at the end of the
			// rewritten text.
			isChanged = true;
			editContent.setText(temp);
			editContent.setSelection(temp.length());
			isChanged = false;
			// With 61 non-space characters, the toast and the highlight colour appear; dropping
			// back to 60 restores numberColors.
			if (temp.toString().trim().length() > 60) {
				Toast.makeText(TextChooseActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				number.setTextColor(getResources().getColor(R.color.wasai_yellow));
			} else {
				number.setTextColor(numberColors);
			}
		}
	};

	@Override
	public void getSortList(List<Sort> result) {
		tabTypes = result;
	}

	@Override
	public void getContent(TextContent result) {
		// A sample chosen in a fragment replaces the whole input rather than being appended, and
		// it passes through the TextWatcher like typed text.
		editContent.setText(result.getContent());
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTypes.get(position).getName();
		}

		@Override
		public int getCount() {
			return tabTypes.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new TextChooseFragment whose "type" argument is the type of the
			// sort at that position.
			TextChooseFragment textChooseFragment = new TextChooseFragment();

			Bundle bundle = new Bundle();
			bundle.putInt("type", tabTypes.get(position).getType());
			textChooseFragment.setArguments(bundle);

			return textChooseFragment;
		}
	}

	public void onEventMainThread(GetTextEvent event) {

	}

	/** A tapped sample in a TextChooseFragment page arrives here and fills the input. */
	public void onEventMainThread(GetDiyTextEvent event) {
		editContent.setText(event.getText());
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops event delivery to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
