/*
 * Builds a vertical panel of eight labelled sliders (saturation, contrast, brightness, hue, red,
 * green, blue, blur), turns each slider position into a filter parameter, and applies those
 * parameters to a bitmap. Each SeekBar runs 0–200 and carries its index in mSeekBars as its tag,
 * which equals the matching FLAG_ constant. The setters convert a position into a stored value and
 * refresh the value label beside that slider. handleImage builds six filters on first use, loads
 * the stored values into them only for FLAG_FILTER or FLAG_RESET, and passes the bitmap through
 * all of them in a fixed order. No slider listener is attached in this class; callers take the
 * bars from getSeekBars and the panel from getParentView.
 */
package com.minenix.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minenix.R;

import java.util.ArrayList;

public class imageFilterLayer {
	/** 缩放倍数*/
	private float mDensity;

	/**
	 * Fixed name labels for each slider row; their text comes from string resources in init.
	 */
	private TextView mSaturation;
	private TextView mBrightness;
	private TextView mContrast;
	private TextView mHue;
	private TextView mRedText;
	private TextView mGreenText;
	private TextView mBlueText;
	private TextView mBlurText;

	/**
	 * Labels showing the converted value next to each slider, rewritten by the matching setter.
	 */
	private TextView mSaturationValueText;
	private TextView mContrastValueText;
	private TextView mRedValueText;
	private TextView mGreenValueText;
	private TextView mBlueValueText;
	private TextView mHueValueText;
	private TextView mBrightnessValueText;
	private TextView mBlurValueText;

	/**
	 * Current filter parameters as converted by the setters; these starting values are the same
	 * ones reset() restores and the ones the default slider positions produce.
	 */
	private float mSaturationValue = 1.0f;
	private float mBrightnessValue = 0.0f;
	private float mContrastValue = 1.0f;
	private int mHueValue = 0;
	private int mBlurValue = 1;

	/**
	 * Per-channel multipliers handed to ColorBalanceMtFilter, each 0–2 from its slider.
	 */
	private float mRed = 1.0f;
	private float mGreen = 1.0f;
	private float mBlue = 1.0f;

	/**
	 * Slider identifiers: each equals the bar's index in mSeekBars and the tag set on that bar in
	 * init.
	 */
	public final static int FLAG_SATURATION = 0;
	public final static int FLAG_BRIGHTNESS = 1;
	public final static int FLAG_Contrast = 2;
	public final static int FLAG_HUE = 3;
	public final static int FLAG_RED = 4;
	public final static int FLAG_GREEN = 5;
	public final static int FLAG_BLUE = 6;
	public final static int FLAG_BLUR = 7;

    /**
     * These are kept apart from the slider flags 0–7. FLAG_FILTER and FLAG_RESET make handleImage
     * reconfigure the filters.
     */
    public final static int FLAG_RESET=16;
    public final static int FLAG_FILTER=17;
	/**
	 * Slider range 0–200 for every bar; the setters divide by it, so changing it rescales every
	 * value. For example contrast at progress 100 is 100*2/200 = 1.0.
	 */
	private final static int MAX_VALUE = 200;

	/**
	 * Default position 100, the neutral point for every bar except saturation (50) and blur (25).
	 */
	private final static int MIDDLE_VALUE = MAX_VALUE / 2;

	private SeekBar mSaturationBar;
	private SeekBar mContrastBar;
	private SeekBar mBrightnessBar;
	private SeekBar mHueBar;
	private SeekBar mRedBar;
	private SeekBar mGreenBar;
	private SeekBar mBlueBar;
	private SeekBar mBlurBar;

	private LinearLayout mParent;
	/**
	 * Holds the eight bars in FLAG_ order; getSeekBars returns this same list, so callers share
	 * it.
	 */
	private ArrayList<SeekBar> mSeekBars = new ArrayList<SeekBar>();

	/** 字符,显示宽 */
	private final static int TEXT_WIDTH = 50;

	/** 滤镜 */

	/** 对比度 */
	private ContrastmtFilter mContrastFilter;
	/** 色相 */
	private HuemtFilter mHueFilter;

	/**
	 * These filters are created lazily in handleImage and then kept, so each later call reuses and
	 * reconfigures the same instances.
	 */
	private ColorBalanceMtFilter mColorBalanceFilter;

	private BrightnessmtFilter mLightnessFilter;

	private SaturationMtFilter mSaturationFilter;

	private BlurFilter mBlurFilter;

	/** 多重滤镜 */
	private ImageFilters mAllFilter;

	/**
	 * Builds every view immediately, so the Context must be able to supply resources and display
	 * metrics at construction.
	 */
	public imageFilterLayer(Context ctx) {

		init(ctx);
	}

	/**
	 * The bar positions match the neutral values set below: saturation 50 gives 50*4/200 = 1.0,
	 * blur 25 gives 25*10/200 = 1, the color and contrast bars at 100 give 1.0, and hue and
	 * brightness at 100 give 0.
	 */
	public void reset() {
		mSaturationBar.setProgress(MIDDLE_VALUE-50);
		mBrightnessBar.setProgress(MIDDLE_VALUE);
		mContrastBar.setProgress(MIDDLE_VALUE);
		mHueBar.setProgress(MIDDLE_VALUE);
		mRedBar.setProgress(MIDDLE_VALUE);
		mGreenBar.setProgress(MIDDLE_VALUE);
		mBlueBar.setProgress(MIDDLE_VALUE);
		mBlurBar.setProgress(25);

		// The fields are assigned directly here rather than derived from the bar positions, so
		// they hold neutral values whether or not any listener reacts to setProgress.
		mSaturationValue = 1.0f;
		mRed = 1.0f;
		mGreen = 1.0f;
		mBlue = 1.0f;
		mHueValue = 0;
		mBrightnessValue = 0.0f;
		mContrastValue = 1.0f;
		mBlurValue =1;
		
		
		
	}

	/**
	 * Called only from the constructor, so every view and bar exists before reset, the setters or
	 * handleImage can run.
	 */
	private void init(Context ctx) {
		// Screen density converts the fixed 50 dp label width into pixels.
		mDensity = ctx.getResources().getDisplayMetrics().density;
		mSaturation = new TextView(ctx);
		mSaturation.setText(R.string.imagefilter_saturation);
		mBrightness = new TextView(ctx);
		mBrightness.setText(R.string.imagefilter_brightness);
		mContrast = new TextView(ctx);
		mContrast.setText(R.string.imagefilter_contrast);
		mHue = new TextView(ctx);
		mHue.setText(R.string.imagefilter_hue);
		mRedText = new TextView(ctx);
		mRedText.setText(R.string.imagefilter_red);
		mGreenText = new TextView(ctx);
		mGreenText.setText(R.string.imagefilter_green);
		mBlueText = new TextView(ctx);
		mBlueText.setText(R.string.imagefilter_blue);
		mBlurText = new TextView(ctx);
		mBlurText.setText(R.string.imagefilter_blur);

		mSaturationBar = new SeekBar(ctx);
		mBrightnessBar = new SeekBar(ctx);
		mContrastBar = new SeekBar(ctx);
		mHueBar = new SeekBar(ctx);
		mRedBar = new SeekBar(ctx);
		mGreenBar = new SeekBar(ctx);
		mBlueBar = new SeekBar(ctx);
		mBlurBar = new SeekBar(ctx);

		mSeekBars.add(mSaturationBar);
		mSeekBars.add(mBrightnessBar);
		mSeekBars.add(mContrastBar);
		mSeekBars.add(mHueBar);
		mSeekBars.add(mRedBar);
		mSeekBars.add(mGreenBar);
		mSeekBars.add(mBlueBar);
		mSeekBars.add(mBlurBar);

		// Every bar gets the same 0–200 range, the middle position and its list index as tag;
		// saturation and blur are then moved to their own neutral positions below.
		final int size = mSeekBars.size();
		for (int i = 0; i < size; i++) {
			final SeekBar seekBar = mSeekBars.get(i);
			seekBar.setMax(MAX_VALUE);
			seekBar.setProgress(MIDDLE_VALUE);
			seekBar.setTag(i);
		}

		// Saturation maps 0–200 to 0–4, so 1.0 sits at 50 rather than the midpoint; blur's integer
		// scale first reaches 1 at 20, and 25 gives 25*10/200 = 1.
		mSaturationBar.setProgress(MIDDLE_VALUE-50);
		mBlurBar.setProgress(25);
		
		LinearLayout saturation = new LinearLayout(ctx);
		saturation.setOrientation(LinearLayout.HORIZONTAL);
		saturation.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// One params object, 50 dp wide and full height, is shared by both text cells of every
		// row.
		LinearLayout.LayoutParams txtLayoutparams = new LinearLayout.LayoutParams(
				(int) (TEXT_WIDTH *mDensity), LayoutParams.FILL_PARENT);

		mSaturation.setGravity(Gravity.CENTER);
		saturation.addView(mSaturation, txtLayoutparams);

		mSaturationValueText = new TextView(ctx);
		mSaturationValueText.setGravity(Gravity.CENTER);
		saturation.addView(mSaturationValueText, txtLayoutparams);

		// The bar fills whatever width is left in the row after the two fixed-width text cells.
		LayoutParams seekLayoutparams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		saturation.addView(mSaturationBar, seekLayoutparams);

		// The remaining rows repeat the same label, value text and bar layout for contrast,
		// brightness, hue, red, green, blue and blur.
		LinearLayout Contrast = new LinearLayout(ctx);
		Contrast.setOrientation(LinearLayout.HORIZONTAL);
		Contrast.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mContrast.setGravity(Gravity.CENTER);
		Contrast.addView(mContrast, txtLayoutparams);

		mContrastValueText = new TextView(ctx);
		mContrastValueText.setGravity(Gravity.CENTER);
		Contrast.addView(mContrastValueText, txtLayoutparams);

		Contrast.addView(mContrastBar, seekLayoutparams);

		LinearLayout lum = new LinearLayout(ctx);
		lum.setOrientation(LinearLayout.HORIZONTAL);
		lum.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mBrightness.setGravity(Gravity.CENTER);
		lum.addView(mBrightness, txtLayoutparams);

		mBrightnessValueText = new TextView(ctx);
		mBrightnessValueText.setGravity(Gravity.CENTER);
		lum.addView(mBrightnessValueText, txtLayoutparams);

		lum.addView(mBrightnessBar, seekLayoutparams);

		LinearLayout hue = new LinearLayout(ctx);
		hue.setOrientation(LinearLayout.HORIZONTAL);
		hue.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mHue.setGravity(Gravity.CENTER);
		hue.addView(mHue, txtLayoutparams);

		mHueValueText = new TextView(ctx);
		mHueValueText.setGravity(Gravity.CENTER);
		hue.addView(mHueValueText, txtLayoutparams);

		hue.addView(mHueBar, seekLayoutparams);

		LinearLayout red = new LinearLayout(ctx);
		red.setOrientation(LinearLayout.HORIZONTAL);
		red.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mRedText.setGravity(Gravity.CENTER);
		red.addView(mRedText, txtLayoutparams);

		mRedValueText = new TextView(ctx);
		mRedValueText.setGravity(Gravity.CENTER);
		red.addView(mRedValueText, txtLayoutparams);

		red.addView(mRedBar, seekLayoutparams);

		LinearLayout green = new LinearLayout(ctx);
		green.setOrientation(LinearLayout.HORIZONTAL);
		green.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mGreenText.setGravity(Gravity.CENTER);
		green.addView(mGreenText, txtLayoutparams);

		mGreenValueText = new TextView(ctx);
		mGreenValueText.setGravity(Gravity.CENTER);
		green.addView(mGreenValueText, txtLayoutparams);

		green.addView(mGreenBar, seekLayoutparams);

		LinearLayout blue = new LinearLayout(ctx);
		blue.setOrientation(LinearLayout.HORIZONTAL);
		blue.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mBlueText.setGravity(Gravity.CENTER);
		blue.addView(mBlueText, txtLayoutparams);

		mBlueValueText = new TextView(ctx);
		mBlueValueText.setGravity(Gravity.CENTER);
		blue.addView(mBlueValueText, txtLayoutparams);

		blue.addView(mBlueBar, seekLayoutparams);

		LinearLayout blur = new LinearLayout(ctx);
		blur.setOrientation(LinearLayout.HORIZONTAL);
		blur.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mBlurText.setGravity(Gravity.CENTER);
		blur.addView(mBlurText, txtLayoutparams);

		mBlurValueText = new TextView(ctx);
		mBlurValueText.setGravity(Gravity.CENTER);
		blur.addView(mBlurValueText, txtLayoutparams);

		blur.addView(mBlurBar, seekLayoutparams);

		// Value labels start from the neutral fields; the int fields hue and blur are widened to
		// float, so they print as 0.0 and 1.0.
		mSaturationValueText
				.setText(Float.toString(mSaturationValue));

		mContrastValueText.setText(Float.toString(mContrastValue));

		mRedValueText.setText(Float.toString(mRed));

		mGreenValueText.setText(Float.toString(mGreen));

		mBlueValueText.setText(Float.toString(mBlue));

		mHueValueText.setText(Float.toString(mHueValue));

		mBrightnessValueText.setText(Float
				.toString(mBrightnessValue));

		mBlurValueText.setText(Float.toString(mBlurValue));

		// Rows are stacked in this order, which differs from the flag order: contrast is shown
		// before brightness although its flag is 2 and brightness is 1.
		mParent = new LinearLayout(ctx);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mParent.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		mParent.addView(saturation);
		mParent.addView(Contrast);
		mParent.addView(lum);
		mParent.addView(hue);
		mParent.addView(red);
		mParent.addView(green);
		mParent.addView(blue);
		mParent.addView(blur);
	}

	/**
	 * 显示面板
	 * 
	 * @return View
	 */
	public View getParentView() {
		// Returns the same panel on every call; as an Android view it can be attached to only one
		// parent at a time.
		return mParent;
	}

	/**
	 * 修改饱和度
	 * 
	 * @param saturation
	 *            色值
	 */
	public void setSaturation(int saturation) {
		// Progress 0–200 maps to 0–4: 50 gives 1.0 (unchanged), 0 gives 0 (grayscale) and 200
		// gives 4.0.
		mSaturationValue = saturation*4.0f/MAX_VALUE;
		mSaturationValueText
				.setText(Float.toString(mSaturationValue));
	}

	/**
	 * 修改 Contrast
	 * 
	 * @param Contrast
	 *            色值
	 */
	public void setContrast(int Contrast) {
		
		// Progress 0–200 maps to a 0–2 scale factor; 100 gives 1.0 and 150 gives 1.5.
		mContrastValue = Contrast*2.0f/MAX_VALUE;
		
		mContrastValueText
				.setText(Float.toString(mContrastValue));
	}

	/**
	 * 修改红色
	 * 
	 * @param value
	 *            色值
	 */
	public void setRed(int value) {
		// Same 0–2 mapping as green and blue: 100 keeps the channel, 0 zeroes it and 200 doubles
		// it.
		mRed = value*2.0f/MAX_VALUE;
		mRedValueText.setText(Float.toString(mRed));
	}

	/**
	 * 修改绿
	 * 
	 * @param value
	 *            色值
	 */
	public void setGreen(int value) {
		mGreen = value*2.0f/MAX_VALUE;
		mGreenValueText.setText(Float.toString(mGreen));
	}

	/**
	 * 修改 blue
	 * 
	 * @param value
	 *            色值
	 */
	public void setBlue(int value) {
		mBlue = value*2.0f/MAX_VALUE;
		mBlueValueText.setText(Float.toString(mBlue));
	}

	/**
	 * 修改 Hue
	 * 
	 * @param hue
	 *            色值
	 */
	public void setHue(int hue) {
		// Centred on 100: (hue-100)/100*180 gives -180 to 180 degrees, so 150 gives 90; the cast
		// truncates toward zero, so 101 gives 1.8 then 1.
		mHueValue = (int) (((hue - 100) * 1.f / 100) * 180);
		mHueValueText.setText(Float.toString(mHueValue));
	}

	public void setBrightness(int brightness) {

		// Maps 0–200 to an offset of -180 to 180 on the 0–255 channel scale: 100 gives 0 and 150
		// gives 1.5*180-180 = 90.
		mBrightnessValue = brightness*2.0f/MAX_VALUE*180-180;
		mBrightnessValueText.setText(Float.toString(mBrightnessValue));
	}

	public void setBlur(int value) {
		// Integer arithmetic: value*10 is divided by 200 and truncated, giving 0–10 in steps of 20
		// positions, so 59 gives 590/200 = 2.
		mBlurValue = value*10/MAX_VALUE;		
		mBlurValueText.setText(Float.toString(mBlurValue));
	}
	
	

	/**
	 * 获取seekbar数组
	 * 
	 * @return ArrayList<SeekBar>
	 */
	public ArrayList<SeekBar> getSeekBars() {
		// Returns the field itself, so changes the caller makes to the list affect this panel's
		// list.
		return mSeekBars;
	}

	/**
	 * 处理图像
	 * 
	 * @param bm
	 *            图像
	 * @param flag
	 *            处理方式
	 * @return Bitmap
	 */
	public Bitmap handleImage(Bitmap bm,int flag) {

		// Each filter is built on the first call and reused afterwards, so its matrix persists
		// between calls.
		if (null == mAllFilter) {
			mAllFilter = new ImageFilters();
		}
		if (null == mLightnessFilter) {
			mLightnessFilter = new BrightnessmtFilter();
		}
		
		if (null == mSaturationFilter) {
			mSaturationFilter = new SaturationMtFilter();
		}
		
		if (null == mHueFilter) {
			mHueFilter = new HuemtFilter();
		}
		if (null == mColorBalanceFilter) {
			mColorBalanceFilter = new ColorBalanceMtFilter();
		}
		if (null == mContrastFilter) {
			mContrastFilter = new ContrastmtFilter();
		}

		if (null == mBlurFilter) {
			mBlurFilter = new BlurFilter();
		}
		
		
		mAllFilter.reset();

		// FLAG_FILTER and FLAG_RESET set the filters from the current values (neutral after reset()),
		// so a reset shows the picture as it was; any other flag applies the filters as last
		// configured. On the first call, the color filters are still identity matrices.
		switch (flag) {
		
        case FLAG_RESET:
        case FLAG_FILTER:
		// Each matrix filter's SetFilter resets its matrix before writing it, so settings from
		// earlier calls do not pile up.
		mHueFilter.SetFilter(mHueValue);
		mColorBalanceFilter.SetFilter(mRed, mGreen, mBlue);
		mSaturationFilter.SetFilter(mSaturationValue);
		mLightnessFilter.SetFilter(mBrightnessValue);
		mContrastFilter.SetFilter(mContrastValue);
		mBlurFilter.setFilter(mBlurValue);
		break;
		
        // Slider flags 0–7 and any other value leave every filter as it was last configured.
        default:
        break;
		}

		// Every flag reaches this point, so the bitmap always passes through all six filters in
		// this same order: hue, color balance, saturation, brightness, contrast, blur.
		mAllFilter.addFilter(mHueFilter);
		mAllFilter.addFilter(mColorBalanceFilter);
		mAllFilter.addFilter(mSaturationFilter);
		mAllFilter.addFilter(mLightnessFilter);
		mAllFilter.addFilter(mContrastFilter);
		mAllFilter.addFilter(mBlurFilter);

		return mAllFilter.handleImage(bm);
	}

}
