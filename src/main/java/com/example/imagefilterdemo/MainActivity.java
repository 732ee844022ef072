/*
 * Shows a bitmap decoded from a drawable resource and lets the user adjust it through the controls
 * of an imageFilterLayer that init() adds to the layout. Every seek bar in that layer reports to
 * this activity, which uses the bar's tag to pick the matching setter on the layer. The displayed
 * image changes only when the filter or reset button is tapped, and both buttons pass the same
 * source bitmap to handleImage. The isInReset flag stops seek bar callbacks from reaching the
 * setters while a reset is running.
 */
package com.example.imagefilterdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.minenix.R;
import com.minenix.imagefilter.imageFilterLayer;

import java.util.ArrayList;

public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener{

    /**
     * Decoded once in init() and never replaced, so every handleImage call starts from the
     * unmodified source rather than from the last result shown.
     */
    private Bitmap mBitmap;
    private ImageView mImageView;
    private imageFilterLayer mImageLayer;
    /**
     * True only inside the reset click handler, so any progress callbacks that arrive during the
     * reset do not pass values back into the layer.
     */
    protected boolean isInReset = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagefilter_demo);
        
        init();
    }

    private void init() {
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.action_menu_icon);
        mImageView = (ImageView)findViewById(R.id.iv_imagefilter_image);
        mImageView.setImageBitmap(mBitmap);
        
        mImageLayer = new imageFilterLayer(this);
        LinearLayout controlLayout = (LinearLayout)findViewById(R.id.ll_imagefilter_controls);
        // The layer's own parent view holds its controls, so it has to be built before its view is
        // placed into the controls layout.
        controlLayout.addView(mImageLayer.getParentView());
        
        ArrayList<SeekBar> seekBars = mImageLayer.getSeekBars();
        int size = seekBars.size();
        
        // onProgressChanged casts each bar's tag to Integer. Every bar therefore needs an Integer
        // tag equal to one of the FLAG constants: a null tag throws NullPointerException, and a
        // tag of another type throws ClassCastException.
        for (int i = 0; i < size; i++) {
			seekBars.get(i).setOnSeekBarChangeListener(this);
		}
        
        Button resetBtn = (Button)findViewById(R.id.btn_imagefilter_reset);
        resetBtn.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before reset() and cleared only after the reset image is shown,
				// so the whole reset is covered.
				isInReset = true;
				mImageLayer.reset();
				mImageView.setImageBitmap(mImageLayer.handleImage(mBitmap, imageFilterLayer.FLAG_RESET));
				isInReset = false;
			}
		});
        
        Button filterBtnButton = (Button)findViewById(R.id.btn_imagefilter_filter);
        filterBtnButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving a seek bar only calls a setter, and this button is what puts a newly
				// filtered copy of the source bitmap on screen.
				mImageView.setImageBitmap(mImageLayer.handleImage(mBitmap, imageFilterLayer.FLAG_FILTER));
				isInReset = false;
			}
		});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.imagefilter_demo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed without any action, and every other item is passed to the
        // superclass.
        if (id == R.id.action_imagefilter_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		/// 重置时不设置
		if (!isInReset) {
			int flag = (Integer)seekBar.getTag();
			switch (flag) {
			//sat
			case imageFilterLayer.FLAG_SATURATION:
				mImageLayer.setSaturation(progress);
				break;
			//bri
			case imageFilterLayer.FLAG_BRIGHTNESS:
				mImageLayer.setBrightness(progress);
				break;
			//con
			case imageFilterLayer.FLAG_Contrast:
				mImageLayer.setContrast(progress);
				break;
			//hue
			case imageFilterLayer.FLAG_HUE:
				mImageLayer.setHue(progress);
				break;
			//red
			case imageFilterLayer.FLAG_RED:
				mImageLayer.setRed(progress);
				break;
			//gre
			case imageFilterLayer.FLAG_GREEN:
				mImageLayer.setGreen(progress);
				break;
			//blue
			case imageFilterLayer.FLAG_BLUE:
				mImageLayer.setBlue(progress);
				break;
			case imageFilterLayer.FLAG_BLUR:
				mImageLayer.setBlur(progress);
				break;
			// Tags that match no FLAG constant are ignored.
			default:
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
