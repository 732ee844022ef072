/*
 * Lets a new user finish registration by choosing a nickname, password, gender and an optional
 * photo, then submits it through MessageManager.registMobile. The picked image arrives as a
 * GetPicEvent over EventBus and is shown as a circular thumbnail using the Transformation built in
 * onCreate. save checks the fields in order and calls regist only if they pass. On a successful
 * response, regist stores the returned user, updates DeviceHelper's static ids, finishes the host
 * activity and starts MainActivity. The back button and onResume expect the host to be
 * LoginActivity.
 */
package com.minenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.GetPicEvent;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.ImagePickerHelper;
import com.minenix.helper.RuleHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.manager.MessageManager;
import com.minenix.model.ReponseData;
import com.minenix.model.UserInfoData;
import com.minenix.stat.StatManager;
import com.minenix.utils.coding.DESUtils;
import com.minenix.utils.coding.MD5Utils;
import com.minenix.utils.common.InputMethodUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompleteUserInfoEditerFragment extends BaseFragment {
    private EditText userName, password, resetPassword;
    private Button btcommit;
    private View root;
    private LinearLayout ll_sex_boy, ll_sex_girl;
    private ImageView photo, iv_back, iv_sex_boy, iv_sex_girl;
    /**
     * Local path of the picked photo, set only by the GetPicEvent handler; while it is null, save
     * sends a null image file.
     */
    private String logopath, SDcard;
    private Context mContext;
    private Dialog mDialog = null;
    private TextView tv_sex_boy, tv_sex_girl;
    /**
     * 0 when the ll_sex_boy option is chosen and 1 for ll_sex_girl; it starts at 0 to match the
     * initial state set in initView.
     */
    private int sex = 0;
    /**
     * Built once in onCreate and reused for every photo load, so the GetPicEvent handler relies on
     * onCreate having run first.
     */
    private Transformation transformation;
    public ReponseData reponseData;
    UserInfoData user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns any bitmap into a circle: it first center-crops to a square, then paints the
        // square through a shader clipped to an inscribed oval.
        transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int targetWidth = source.getWidth();
                int targetHeight = source.getHeight();
                int x = 0, y = 0;
                // Example: a 300x200 source gives x = (300-200)/2 = 50 and y = 0, so a 200x200
                // square is cut from (50,0).
                if (targetWidth != targetHeight) {
                    if (targetWidth < targetHeight) {
                        y = (targetHeight - targetWidth) / 2;
                    } else {
                        x = (targetWidth - targetHeight) / 2;
                    }
                    targetWidth = Math.min(targetWidth, targetHeight);
                    targetHeight = targetWidth;
                    Bitmap tempSource = Bitmap.createBitmap(source,x, y, targetWidth, targetHeight);
                    // The original bitmap is recycled as soon as the crop replaces it, because
                    // Picasso expects a transform that returns a new bitmap to recycle its input.
                    source.recycle();
                    source = tempSource;
                }

                Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                // CLAMP tiling never repeats the image, and drawing an oval over the full square
                // rect gives a circle; ARGB_8888 keeps the corners outside it transparent.
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                Canvas canvas = new Canvas(output);
                RectF targetRect = new RectF(0, 0, targetWidth, targetHeight);
                canvas.drawOval(targetRect, paint);
                // Recycles the cropped copy, or the untouched input if it was already square,
                // since only output is handed back.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                return "";
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        root = inflater.inflate(R.layout.fragment_completeuserinfoediter,null);
        mContext = getActivity();
        initView();
        // The isRegistered guard avoids a second registration if the view is created again;
        // onDestroyView undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initView() {
        userName = (EditText) root.findViewById(R.id.username);
        password = (EditText) root.findViewById(R.id.password);
        resetPassword = (EditText) root.findViewById(R.id.resetpassword);
        photo = (ImageView) root.findViewById(R.id.ivUserPhoto);
        Log.i("FragmentCompleteUserInfoEditer", "-------->" + AppCtx.imagePathString);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePickerHelper.pickImage(getActivity());
            }
        });
        btcommit = (Button) root.findViewById(R.id.btcommit);
        btcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        ll_sex_boy = (LinearLayout) root.findViewById(R.id.ll_sex_boy);
        ll_sex_girl = (LinearLayout) root.findViewById(R.id.ll_sex_girl);
        iv_sex_boy = (ImageView) root.findViewById(R.id.iv_sex_boy);
        iv_sex_girl = (ImageView) root.findViewById(R.id.iv_sex_girl);
        tv_sex_boy = (TextView) root.findViewById(R.id.tv_sex_boy);
        tv_sex_girl = (TextView) root.findViewById(R.id.tv_sex_girl);
        // A disabled option marks the current choice (black text, not clickable), so the boy
        // option starts chosen to agree with sex = 0.
        setEnable(iv_sex_boy, tv_sex_boy, ll_sex_boy, false);
        ll_sex_boy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap disables the tapped option and re-enables the other, so only the
                // unchosen option stays clickable and shows the wasai_yellow colour.
                setEnable(iv_sex_boy, tv_sex_boy, ll_sex_boy, false);
                setEnable(iv_sex_girl, tv_sex_girl, ll_sex_girl, true);
                sex = 0;
            }
        });
        ll_sex_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEnable(iv_sex_girl, tv_sex_girl, ll_sex_girl,false);
                setEnable(iv_sex_boy, tv_sex_boy, ll_sex_boy, true);
                sex = 1;
            }
        });
        iv_back = (ImageView) root.findViewById(R.id.iv_completeUserInfo_back);
        // The cast means the host activity must be LoginActivity, or the click throws
        // ClassCastException.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).onBack();
            }
        });
    }
    /**
     * Sets the option's enabled state on both the image and the layout; true gives wasai_yellow
     * text, false gives black text.
     */
    private void setEnable(ImageView iv_sex,TextView tv_sex,LinearLayout ll_sex,boolean b){
        iv_sex.setEnabled(b);
        ll_sex.setEnabled(b);
        if(b){
            tv_sex.setTextColor(getActivity().getResources().getColor(R.color.wasai_yellow));
        }else{
            tv_sex.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration done in onCreateView, so events stop once the views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this fragment as the current one in LoginActivity's static tag each time it
        // becomes visible.
        LoginActivity.currentTag = LoginActivity.COMPLETEUSERINFOFRAGMENT;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment leaves the foreground.
        InputMethodUtils.hideIme(getActivity());
    }

    /**
     * Ignores a null event or uri. The file is resized to 200x200 and center-cropped before the
     * circle transform, and skipMemoryCache stops a newer pick at the same path being served from
     * memory.
     */
    public void onEventMainThread(GetPicEvent event) {
        if (event != null) {
            if (event.uri != null) {
                logopath = event.uri;
                Picasso.with(mContext)
                        .load(new File(logopath))
                        .resize(200, 200)
                        .skipMemoryCache()
                        .centerCrop()
                        .transform(transformation)
                        .into(photo);
            }
        }
    }

    /**
     * Checks run in order (nickname, password format, confirmation match); the first failure shows
     * a toast and nothing is sent.
     */
    public void save() {
        InputMethodUtils.hideIme(mContext);
        boolean isInvalid;
        if (TextUtils.isEmpty(userName.getText())) {
            Toast.makeText(getActivity(), "朋友，还是先给自己起个昵称吧~~", Toast.LENGTH_SHORT).show();
        } else {
            // Uses non-short-circuit | so every operand is evaluated; the password fails if it is
            // empty or rejected by RuleHelper.verifyPassword, and the confirmation field must pass
            // the same rule.
            isInvalid = TextUtils.isEmpty(password.getText())|!RuleHelper.verifyPassword(password.getText().toString());
            if(isInvalid|!RuleHelper.verifyPassword(resetPassword.getText().toString())) {
                Toast.makeText(getActivity(), "密码格式出错了~", Toast.LENGTH_SHORT).show();
            }else{
                // Compares the raw, untrimmed texts, so "abc123" and "abc123 " count as different
                // here even though the trimmed value is what gets sent.
                isInvalid = TextUtils.isEmpty(password.getText())|!password.getText().toString().equals(resetPassword.getText().toString());
                if(isInvalid) {
                    Toast.makeText(getActivity(), "记性好差喔~两次密码填写不一致咧", Toast.LENGTH_SHORT).show();
                }else{
                    Map<String, String> params = new HashMap();
                    File image = null;
                    if (logopath != null) {
                        image = new File(logopath);
                    }
                    try {
                        // The trimmed password is MD5-hex-digested and then DES-encrypted; if that
                        // throws, only the stack trace is printed and the map goes out without a
                        // password entry.
                        params.put("password",
                                DESUtils.encryptDES(MD5Utils.hexdigest(password.getText().toString().trim()), "DES_KEY_PLACEHOLDER"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The nickname is sent untrimmed, the mobile number comes from
                    // AppCtx.mobileNumber, and gender is sent as "0" or "1".
                    params.put("nickName", "" + userName.getText().toString());
                    params.put("mobile", "" + AppCtx.mobileNumber);
                    params.put("gender", "" + sex);
                    // "logo" is the form key under which the image file, possibly null, is sent.
                    regist("logo", image, params);
                }
            }
        }
    }

    /**
     * Sends the registration and handles both outcomes; mDialog is dismissed first in each
     * callback when it is set.
     */
    private void regist(String key, File image, Map<String, String> params) {
        MessageManager.getInstance().registMobile(key, image, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    Gson gson = new Gson();
                    // The whole response is parsed into the ReponseData envelope, whose isSucess
                    // decides the branch; the user itself is read from the nested "data" object.
                    reponseData = gson.fromJson(response.toString(), ReponseData.class);
                    if (reponseData.isSucess()) {
                        JSONObject jsonObject2 = response.optJSONObject("data");
                        if (jsonObject2 != null) {
                            user = gson.fromJson(jsonObject2.toString(), UserInfoData.class);
                            if (user != null) {
                                // Overwrites the server's nickname with the one just submitted,
                                // read back from the captured params map.
                                user.nickName = params.get("nickName");
                                // Persists the user as JSON and saves its lId, then copies lId and
                                // userId into DeviceHelper's static fields for later requests.
                                SharedPreferencesHelper
                                        .setLoginSucceedData(gson.toJson(user));
                                SharedPreferencesHelper.setLoginId(getActivity(),user.lId);
                                StatManager.getInstane().doRegister();
                                DeviceHelper.lId = user.lId;
                                DeviceHelper.userId = user.userId;
                                // Finishes the login activity before the toast and MainActivity
                                // launch, so Back from MainActivity does not return to
                                // registration.
                                getActivity().finish();
                                Toast.makeText(getActivity(), "注册成功",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(),MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // The response can arrive after the fragment is detached, so the toast is
                        // skipped when getActivity() is null.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), reponseData.errorVo.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure or missing field, such as a null errorVo, ends here with a
                    // log entry and a generic failure toast.
                    Log.e("FragmentCompleteUserInfoEditer", "regist response", e);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors from Volley only dismiss the dialog and show a
                // connectivity toast; the form keeps its input for a retry.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "当前网络不给力喔，稍后重试或检查网络吧", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

}
