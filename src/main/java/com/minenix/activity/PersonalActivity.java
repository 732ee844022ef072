/*
 * Shows and edits the logged-in user's profile (nickname, email, gender, province and city,
 * avatar) and uploads the changes. Stored login data fills the fields, and the bundled city.json
 * asset is parsed into province and city name arrays for a two-wheel picker that sets provinceID
 * and cityID. A gallery pick comes back through onActivityResult, which finds a file path, writes
 * a scaled copy to a fixed cache file and records it in logopath. Saving checks the input, builds
 * a form map and sends it with any image through LoginDataManager. On success it posts a
 * ClearUserLogoCacheEvent, closes the screen and deletes the cache file.
 */
package com.minenix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.ClearUserLogoCacheEvent;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.ZoomImageHelper;
import com.minenix.manager.LoginDataManager;
import com.minenix.model.CityData;
import com.minenix.model.UserInfoData;
import com.minenix.utils.common.FileUtils;
import com.minenix.utils.common.InputMethodUtils;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.dialog.ActionSheetDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalActivity extends TitleActivity {
    private ImageView photo;
    private EditText nickname, email;
    private TextView tv_sex, city;
    private UserInfoData user;
    /**
     * Gender label, "男" or "女". save maps "男" to gender "0" and anything else to "1". initData
     * replaces this default with the stored value.
     */
    private String sex = "男";
    public boolean isModify = true;
    private Bitmap tempBitmap;
    private ImageView iv_bg1;
    /**
     * Province names for the left wheel, filled by initJsonData.
     */
    private String[] category1;
    /**
     * category2[i] holds the city names for category1[i], taken from citylist.names(i + 1), so a
     * row and its province share an index.
     */
    private String[][] category2;
    /**
     * Province and city ids sent on save. They start from the stored user data and change only
     * when the picker dialog is confirmed.
     */
    private int provinceID = 0;
    private int cityID = 0;
    /**
     * Parsed city.json. It maps ids to names on load and a city name back to its id on confirm.
     */
    private  CityData citylist;

    @Override
    protected void setContentView() {
        setView(R.layout.activity_personal);
    }

    @Override
    protected void findView() {
        nickname = (EditText) findViewById(R.id.etnick);
        email = (EditText) findViewById(R.id.etemail);
        city = (TextView) findViewById(R.id.etcity);
        photo = (ImageView) findViewById(R.id.ivUserPhoto);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        iv_bg1=(ImageView)findViewById(R.id.iv_bg1);
    }

    @Override
    protected void initView() {
        setTitle("个人信息");
        setBack(true);
        setRightText("保存");
        setRightTextColor(Color.WHITE);
        ImageUtils.bitmapAttach(this, iv_bg1, R.drawable.gerenshezhi_beij);
    }

    @Override
    protected void initData() {
        user = SharedPreferencesHelper.getLoginSucceedData();
        sex=user.getSex();
        cityID=user.getCityId();
        provinceID=user.getProvinceId();
        initJsonData();//得到所有的地区
        loadHeadImage(true);
        nickname.setText(user.getNickName());
        email.setText(user.getEmail());

        // Reads citylist, so it must stay after initJsonData. The label is the province name, a
        // space, then the city name.
        city.setText(citylist.getProvinceNameById(user.getProvinceId())+" "+citylist.getCityNameById(user.getCityId()));

        // Gender 0 shows "男" and any other value shows "女", matching the codes save sends.
        if (user.getGender() == 0) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
    }

    @Override
    protected void addListener() {
        tv_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sheet item sets both the sex field that save reads and the visible label.
                ActionSheetDialog dialog = new ActionSheetDialog(PersonalActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sex = "男";
                                        tv_sex.setText(sex);
                                    }
                                })
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sex = "女";
                                        tv_sex.setText(sex);
                                    }
                                });
                dialog.show();
            }
        });
        // 选择城市
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not stay over the wheel dialog.
                InputMethodUtils.hideIme(PersonalActivity.this);
                showSelectDialog(PersonalActivity.this, "城市",category1, category2);
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectPicture(PersonalActivity.this);
            }
        });

        setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * 选择相册照片
     *
     * @param activity
     */
    public void selectPicture(Activity activity) {
        // Request code 1 is the one onActivityResult checks for the picked image.
        StepIntoHelper.toSelectImage(activity, 1);
    }


    /**
     * Reads the whole city.json asset as UTF-8 into one string and parses it into CityData with
     * Gson. category1 comes from names(0) and category2 from names(1) up to
     * names(category1.length). An IOException is only printed, leaving citylist and both arrays
     * unset.
     */
    private void initJsonData(){
        try{
            InputStream is=getAssets().open("city.json");
            BufferedReader bf=new BufferedReader(new InputStreamReader(is,"utf-8"));
            StringBuilder builder=new StringBuilder();
            String line;

            while((line=bf.readLine())!=null){
                // Lines are joined without separators, which JSON parsing does not need.
                builder.append(line);
            }
            is.close();
            bf.close();
            Gson gson=new Gson();
            citylist=gson.fromJson(builder.toString(),CityData.class);
            category1=citylist.names(0);
            category2=new String[category1.length][];
            for(int i=0;i<category1.length;i++){
                category2[i]=citylist.names(i+1);
            }
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = "";
        // Only results for request code 1 that carry an Intent are handled, so a cancelled pick
        // with no data does nothing.
        if (requestCode == 1 && data != null) {
            Uri contentUri = data.getData();
            if (contentUri != null) {
                // Asks the media provider for the DATA column, which holds the image's file path.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // A missing column or an empty cursor leaves filePath empty, so the Uri
                        // fallback below applies.
                        if (column_index >= 0 && cursor.moveToFirst()) {
                            filePath = cursor.getString(column_index);
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading throws.
                        cursor.close();
                    }
                }
                if (filePath == null || filePath.length() == 0) {
                    // With no path from the cursor, the path is the Uri text after its first "/".
                    // For "a/b.jpg" that gives "b.jpg".
                    int start = contentUri.toString().indexOf("/");
                    filePath = contentUri.toString().substring(start + 1);
                }
                setHeaderImage(filePath);

            }
        }
    }


    /**
     * Builds a dialog with two WheelViews. The left one lists the provinces in left, and the right
     * one lists the cities in right for the current province, starting with right[0]. Confirming
     * writes "province city" to the city label and updates provinceID and cityID. Cancelling
     * changes nothing.
     */
    private void showSelectDialog(Context context,String title,final String [] left,final String [][] right){

        AlertDialog dialog=new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        LinearLayout llContent=new LinearLayout(context);
        llContent.setOrientation(LinearLayout.HORIZONTAL);

        final WheelView wheelLeft=new WheelView(context);
        wheelLeft.setVisibleItems(5);
        wheelLeft.setCyclic(false);
        wheelLeft.setViewAdapter(new ArrayWheelAdapter<String >(context,left));

        final WheelView wheelRight=new WheelView(context);
        wheelRight.setVisibleItems(5);
        wheelRight.setCyclic(true);
        wheelRight.setViewAdapter(new ArrayWheelAdapter<String >(context,right[0]));

        // The left wheel has a fixed 100dp width. The right one wraps its content and takes weight
        // 0.6 of the leftover space.
        LinearLayout.LayoutParams paramsLeft=new LinearLayout.LayoutParams(ScreenUtils.dip2px(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsLeft.gravity= Gravity.LEFT;
        LinearLayout.LayoutParams paramsRight=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.6f);
        paramsRight.gravity= Gravity.RIGHT;

        llContent.addView(wheelLeft, paramsLeft);
        llContent.addView(wheelRight,paramsRight);

        wheelRight.setCyclic(false);
        wheelLeft.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Swapping in the new province's cities and resetting to item 0 keeps the right
                // index inside the new list. For example, moving from a province with 10 cities to
                // one with 3 while at item 7 would otherwise point past the end.
                wheelRight.setViewAdapter(new ArrayWheelAdapter<String>(PersonalActivity.this,right[newValue]));
                wheelRight.setCurrentItem(0);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int leftPosition=wheelLeft.getCurrentItem();
                String vLeft=left[leftPosition];
                String vRight=right[leftPosition][wheelRight.getCurrentItem()];
                city.setText(vLeft+" "+vRight);
                // Ids are 1-based while wheel rows are 0-based: row 0 gives provinceID 1, matching
                // category2 built from names(i + 1). cityID is then looked up by the chosen city
                // name within that province.
                provinceID=leftPosition+1;
                cityID=citylist.getCityIdByName(vRight,provinceID);
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setView(llContent);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Path of the scaled avatar waiting for upload. It stays null until an image is picked, and
     * save then sends the old image URL instead.
     */
    private String logopath;

    private void setHeaderImage(String filePath) {
        // Every pick overwrites this same cache file. Showing it with skipMemoryCache stops an
        // earlier image at that path from being reused.
        String tempFilePath = FilePathHelper.getSDcard(this) + "/cache/userlogo";
        // The picked file itself is not uploaded. The helper writes a scaled copy to the cache
        // path, with 80 as its third argument.
        ZoomImageHelper.zoomImg(filePath, tempFilePath, 80);
        File temFile = new File(tempFilePath);
        logopath = tempFilePath;
        Picasso.with(this).load(temFile).skipMemoryCache().resize(100, 100).centerCrop().into(photo);
    }

    public void save() {
        FileUtils.clearCache(this);
        InputMethodUtils.hideIme(this);
        // The nickname must be non-empty and a gender chosen. Each failure shows a toast and sends
        // nothing.
        if (nickname == null || "".equals(nickname.getText().toString())) {
            Toast.makeText(PersonalActivity.this, "请输入昵称！", Toast.LENGTH_SHORT).show();
        } else if (sex == null || "".equals(sex)) {
            Toast.makeText(PersonalActivity.this, "请选择性别！", Toast.LENGTH_SHORT).show();
        } else {
            showLoadingDialog("正在提交数据...");
            Map<String, String> params = new HashMap<>();
            File image = null;
            // With a new image, the file goes out under the "logo" key. Without one, the current
            // image URL is sent as logoUrl.
            if (logopath != null) {
                image = new File(logopath);
            } else {
                params.put("logoUrl", user.getUserImage());
            }
            // Ids are sent as decimal strings, so provinceID 5 becomes "5".
            params.put("provinceId", "" + provinceID);
            params.put("cityId", "" + cityID);
            if ("男".equals(sex)) {
                params.put("gender", "0");
            } else {
                params.put("gender", "1");
            }
            params.put("nickName", "" + nickname.getText().toString());
            if (email.getText().toString() != null) {
                params.put("email", email.getText().toString());
            }
            modify("logo", image, params);
        }
    }

    /**
     * Sends the map and the optional image under the given key through LoginDataManager. Both
     * listeners dismiss the loading dialog first. Success is judged by the manager's reponseData,
     * not by the JSONObject passed in.
     */
    private void modify(String key, File image, Map<String, String> params) {
        LoginDataManager.getInstance().modifyUserData(key, image, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                loadingComplete();
                Log.i("PersonalActivity", "-------------------------------reponseData : " + LoginDataManager.getInstance().reponseData);
                //success
                if (LoginDataManager.getInstance().reponseData.isSucess()) {
                    // A fresh timestamp in AppCtx marks that the logo changed.
                    AppCtx.hadChangeUserLogo = "" + System.currentTimeMillis();
                    Toast.makeText(PersonalActivity.this, "用户信息修改成功", Toast.LENGTH_SHORT).show();
                    //notify listeners to refresh the user logo
                    EventBus.getDefault().post(new ClearUserLogoCacheEvent());
                    //finish modify activity
                    finish();

                    //remove cache logo file
                    if (logopath != null && new File(logopath).exists()) {
                        // The cached upload copy is removed after success. finish only ends the
                        // screen later, so this line still runs.
                        new File(logopath).delete();
                    }
                } else {
                    // On a reported failure the server's message is shown and the screen stays
                    // open for another try.
                    Toast.makeText(PersonalActivity.this, LoginDataManager.getInstance().reponseData.errorVo.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                loadingComplete();
                // Transport failures only show a retry hint. Nothing is cleared, so the same save
                // can be repeated.
                Toast.makeText(PersonalActivity.this, "当前网络不给力喔，稍后重试或检查网络吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the stored avatar URL into photo through the app's image loader. A failed or cancelled
     * load shows the default avatar_unlogin image instead.
     */
    private void loadHeadImage(boolean isFirst) {
        AppCtx.getInstance().getImageLoader().displayImage(user.getUserImage(), photo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                photo.setImageResource(R.drawable.avatar_unlogin);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                photo.setImageResource(R.drawable.avatar_unlogin);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with bitmapAttach in initView for the background image.
        ImageUtils.bitmapDetach(iv_bg1);
        // The avatar view is cleared before tempBitmap is recycled, so the view no longer draws
        // that bitmap.
        if (photo != null && photo.getDrawable() != null) {
            photo.setImageDrawable(null);
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
        }
        super.onDestroy();
    }
}
