/*
 * Shows the signed-in member's profile screen and lets them change the avatar, nickname and
 * gender, open the password screen, or log out. onCreate binds the views and routes clicks to
 * onClick, which dispatches to the dialog methods; getData then fetches the profile using the
 * stored member_id and psw. Avatar changes run through onActivityResult: an album pick (request 2)
 * or the file at imagePath (request 1) goes to startPhotoZoom, and its crop result (request 3) is
 * written to a new file named by getUri and uploaded. imagePath is the state shared between getUri
 * and onActivityResult, and every server reply is judged by its "state" field, where "10001"
 * counts as success.
 */
package com.dradarel.wifi_feeder.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;
import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.kwapp.net.fastdevelop.utils.FDUnitUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.login.LoginActivity;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;
import com.dradarel.wifi_feeder.util.DisplayMetricsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView user_gender;
    private ImageView mHeadImg;
    FDImageLoader mImageLoader;
    /**
     * Head image URL taken from the profile reply in getData; it is only written there.
     */
    private String pic;
    /**
     * Path of the local avatar file: getUri sets it, the request 1 and request 3 branches of
     * onActivityResult read it, and any result that is not RESULT_OK resets it to "".
     */
    private String imagePath;
    private TextView user_name;
    /**
     * Kept as a field because the click listeners created inside ChangeMyHead dismiss it after it
     * is built.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo);
        // 返回
        findViewById(R.id.myprofile_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyInfoActivity.this.finish();
                    }
                });
        mHeadImg = findViewById(R.id.my_head_view);
        // 获取图片加载实例
        mImageLoader = FDImageLoader.getInstance(context);
        //设置本地文件存放目录
        mImageLoader.setImageSubDirInSDCard(Constants.imageSubDirInSDCard_upLoad);
        //设置内存图片上限(请根据需求调整)
        mImageLoader.setImageUpperLimitPix(1000);
        mImageLoader.setBitmapShow(true);
        //设置圆角
        mImageLoader.setRound(FDUnitUtil.dp2px(context, 15));

        findViewById(R.id.setting_head_click).setOnClickListener(this);
        findViewById(R.id.nick_name_click).setOnClickListener(this);
        findViewById(R.id.gender_click).setOnClickListener(this);
        findViewById(R.id.change_password).setOnClickListener(this);
        findViewById(R.id.logout_text).setOnClickListener(this);

        user_gender = findViewById(R.id.gender_tv);
        user_name = findViewById(R.id.nick_name_tv);
        ((TextView) findViewById(R.id.setting_email)).setText(CommonData.email(context));
        try {
            // Reads this app's own package info for the version label; if the lookup throws, the
            // label keeps its layout default.
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            // The app name gets " %s" appended and is then formatted with versionName, so a
            // versionName of 1.2 gives "<app name> 1.2".
            String curVersion = String.format(getResources().getString(R.string.App_name) + " %s", pi.versionName);
            ((TextView) findViewById(R.id.myapp)).setText(curVersion);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        // Runs last so every view used by the reply callback is already bound.
        getData();
    }

    private void getData() {
        //构建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        //根据url和参数发起网络请求
        HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_feeder_V1/?act=user/get_user.asp", params, new HttpListener() {
            @Override
            public void onComplete(JSONObject jsonObject) throws Exception {
                // Only a "10001" state updates the screen; any other reply leaves the views
                // unchanged.
                if (jsonObject.optString("state").equals("10001")) {
                    try {
                        // If "user" is missing, json is null and the resulting exception is caught
                        // below, leaving the views as they were.
                        JSONObject json = jsonObject.optJSONObject("user");
                        pic = json.optString("head");
                        mImageLoader.displayImage(pic, mHeadImg);
                        ((TextView) findViewById(R.id.nick_name_tv)).setText(json.optString("name"));
                        String gender = json.optString("gender");
                        // A gender of "1" shows the Boy string and "0" the Gril string; any other
                        // value leaves the label at its current text.
                        if ("1".equals(gender)) {
                            ((TextView) findViewById(R.id.gender_tv)).setText(getResources().getString(R.string.Boy));
                        } else if ("0".equals(gender)) {
                            ((TextView) findViewById(R.id.gender_tv)).setText(getResources().getString(R.string.Gril));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Expects imagePath to be set already. An empty file is created if none exists, so
                // the crop intent always gets a file Uri.
                File picture = new File(imagePath);
                if (!picture.exists()) {
                    try {
                        picture.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                startPhotoZoom(Uri.fromFile(picture));
            } else if (requestCode == 2) {
                // An album pick delivers the chosen image's Uri in the result intent's data, which
                // is passed straight to the crop step.
                if (data != null)
                    startPhotoZoom(data.getData());
            } else if (requestCode == 3) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropped bitmap arrives in the "data" extra because startPhotoZoom
                        // asks for return-data.
                        Bitmap photo = extras.getParcelable("data");
                        // Called only so that imagePath points at a fresh timestamped file; the
                        // returned Uri is not used.
                        getUri();
                        File file = new File(imagePath);
                        FileOutputStream outStream;
                        try {
                            file.createNewFile();
                            outStream = new FileOutputStream(file);
                            // The bitmap is shown and uploaded only when compression succeeds. PNG
                            // is lossless, so the quality value of 100 is ignored by
                            // Bitmap.compress.
                            if (photo.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                                mHeadImg.setImageBitmap(photo);

                                // The stream is flushed and closed before the post, so the file is
                                // complete when HttpTool reads it for upload.
                                outStream.flush();
                                outStream.close();
                                //构建请求参数
                                Map<String, Object> params = new HashMap<>();
                                params.put("member_id", CommonData.member_id(context));
                                params.put("psw", CommonData.psw(context));
                                // The file itself, not its path string, is handed to HttpTool as
                                // the head parameter.
                                params.put("head", new File(imagePath));
                                // This progress indicator is dismissed in the listener's onResult.
                                showProgress();
                                //根据url和参数发起网络请求
                                HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_feeder_V1/?act=user/change_head.asp", params, new HttpListener(context) {
                                    @Override
                                    public void onResult(JSONObject jsonObject) throws Exception {
                                        MyInfoActivity.this.dismissProgress();
                                    }

                                    @Override
                                    public void onComplete(JSONObject jsonObject) throws Exception {
                                        if (jsonObject.optString("state").equals("10001")) {
                                            FDToastUtil.show(MyInfoActivity.this.context, R.string.OK_toast);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } else {
            imagePath = "";
        }
    }

    /**
     * Starts the system crop action on the given image with a 1:1 aspect and a 300x300 output. The
     * result comes back to onActivityResult as request 3.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Makes the crop activity return the bitmap in the result intent's extras instead of
        // writing it to a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }


    /**
     * Builds a bottom-anchored chooser dialog: tv2 opens the image gallery with request code 2,
     * and tv3 only closes the dialog.
     */
    public void ChangeMyHead() {
        View view = LayoutInflater.from(this).inflate(R.layout.choose_photo_dialog, null);
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        // Touching outside does not close it, so only tv2 or tv3 dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv2 = view.findViewById(R.id.tv2);
        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //相册
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                MyInfoActivity.this.startActivityForResult(i, 2);
                dialog.dismiss();
            }
        });

        TextView tv3 = view.findViewById(R.id.tv3);
        tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.alpha = 0.9f;
        params.dimAmount = 0.5f;
        params.width = DisplayMetricsUtil.getWidth(this);
        // The height is a fixed fraction of the screen width: on a 1080-pixel-wide screen, 1080 ×
        // 0.5453125 = 588.9375, which the int cast truncates to 588.
        params.height = (int) (DisplayMetricsUtil.getWidth(this) * 0.5453125f);
        params.gravity = Gravity.BOTTOM;
        assert win != null;
        win.setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Guards against calling show on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Creates the upload folder under external storage if needed, then names the file with the
     * current millisecond timestamp plus ".jpg". It stores that path in imagePath as a side effect
     * and returns it as a file Uri.
     */
    public Uri getUri() {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + Constants.imageSubDirInSDCard_upLoad);
        //如果目录不存在，则创建一个目录
        if (!file.exists()) {
            file.mkdirs();
        }
        String name = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file1 = new File(file, name);

        imagePath = file1.getPath();
        return (Uri.fromFile(file1));
    }


    /**
     * Opens a rename dialog filled with the current nickname, with the cursor placed after its
     * last character.
     */
    public void ChangeMyName() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
        final Dialog mRenameDialog = new Dialog(MyInfoActivity.this);
        mRenameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRenameDialog.setContentView(view);
        mRenameDialog.setCanceledOnTouchOutside(true);
        final EditText mNameText = view.findViewById(R.id.pop2_ed);
        final String text = user_name.getText().toString();
        mNameText.setText(text);
        mNameText.setFocusable(true);
        mNameText.setFocusableInTouchMode(true);
        mNameText.requestFocus();
        mNameText.setSelection(mNameText.getText().length());

        // Waits 500 ms before asking for the soft keyboard, so the dialog and its focused field
        // exist first. The task cancels its own Timer after it runs, so the timer thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mNameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mNameText, 0);
                timer.cancel();
            }
        }, 500);

        view.findViewById(R.id.pop2_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String new_name = mNameText.getText().toString();
                // A blank name or an unchanged one keeps the dialog open and sends nothing.
                if (new_name.trim().equals("") || new_name.equals(text)) {
                } else {
                    mRenameDialog.dismiss();
                    //构建请求参数
                    Map<String, Object> params = new HashMap<>();
                    params.put("member_id", CommonData.member_id(context));
                    params.put("psw", CommonData.psw(context));
                    params.put("new_name", new_name);
                    //根据url和参数发起网络请求
                    HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_feeder_V1/?act=user/change_user_name.asp", params, new HttpListener(context) {
                        @Override
                        public void onComplete(JSONObject jsonObject) throws Exception {
                            if (jsonObject.optString("state").equals("10001")) {
                                FDToastUtil.show(MyInfoActivity.this.context, R.string.OK_toast);
                                // The label changes only after a success state, so a failed rename
                                // leaves the old name on screen.
                                user_name.setText(new_name);
                            }
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.pop2_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRenameDialog.dismiss();
            }
        });
        mRenameDialog.show();
    }

    /**
     * Opens a gender dialog whose radio buttons are preselected by comparing the current label
     * with the Boy and Gril strings.
     */
    public void ChangeMyGender() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gender, null);
        final Dialog mGenderDialog = new Dialog(MyInfoActivity.this);
        mGenderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mGenderDialog.setContentView(view);
        mGenderDialog.setCanceledOnTouchOutside(true);
        final RadioGroup radioGroup = view.findViewById(R.id.gender_radiogroup);
        // The label text from before the change is kept so it can be restored if the server
        // rejects the update.
        final String text = user_gender.getText().toString();
        if (getResources().getString(R.string.Boy).equals(text)) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        } else if (getResources().getString(R.string.Gril).equals(text)) {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        }
        view.findViewById(R.id.pop2_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first radio button maps to "1" and the second to "0". The label is updated
                // right away, before the server answers.
                String new_gender = "";
                if (((RadioButton) radioGroup.getChildAt(0)).isChecked()) {
                    new_gender = "1";
                    user_gender.setText(getResources().getString(R.string.Boy));
                } else if (((RadioButton) radioGroup.getChildAt(1)).isChecked()) {
                    new_gender = "0";
                    user_gender.setText(getResources().getString(R.string.Gril));
                }
                // If neither button is checked, the dialog stays open and no request is sent.
                if (new_gender.equals("")) {
                } else {
                    mGenderDialog.dismiss();
                    //构建请求参数
                    Map<String, Object> params = new HashMap<>();
                    params.put("member_id", CommonData.member_id(context));
                    params.put("psw", CommonData.psw(context));
                    params.put("gender", new_gender);
                    //根据url和参数发起网络请求
                    HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_feeder_V1/?act=user/change_gender.asp", params, new HttpListener(context) {
                        @Override
                        public void onComplete(JSONObject jsonObject) throws Exception {
                            if (jsonObject.optString("state").equals("10001")) {
                                FDToastUtil.show(MyInfoActivity.this.context, R.string.OK_toast);
                            } else {
                                // A non-success state restores the label saved before the change;
                                // onFail below does the same after the parent's handling.
                                user_gender.setText(text);
                            }
                        }

                        @Override
                        public void onFail(String err_code, String err_str) throws Exception {
                            super.onFail(err_code, err_str);
                            user_gender.setText(text);
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.pop2_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGenderDialog.dismiss();
            }
        });
        mGenderDialog.show();
    }

    /**
     * Asks for confirmation before logging out; the negative button only closes the dialog.
     */
    public void LogOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.Setting_exit_tip));
        builder.setTitle("");

        builder.setPositiveButton(getResources().getString(R.string.Sure_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Posts the logout request with no parameters and ignores the reply. The local
                // session is cleared right after, without waiting for it.
                HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_feeder_V1/?act=user/user_login_out.asp", new HashMap<String, Object>(), new HttpListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                    }
                });
                // Sets "mauto" to "0" and blanks the stored member_id and psw, in both the app
                // preferences and the CommonData fields, so the next screen starts with no saved
                // session.
                FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "mauto", "0");
                FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "member_id", "");
                FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "psw", "");
                CommonData.member_id = "";
                CommonData.psw = "";
                // Opens the login screen and finishes this one, so Back does not return to the
                // profile.
                Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                MyInfoActivity.this.finish();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.Cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        // Routes each registered click target to its handler; the password item opens
        // ResetPwdActivity.
        switch (view.getId()) {
            case R.id.setting_head_click:
                ChangeMyHead();
                break;
            case R.id.nick_name_click:
                ChangeMyName();
                break;
            case R.id.gender_click:
                ChangeMyGender();
                break;
            case R.id.change_password: {
                Intent intent = new Intent(MyInfoActivity.this, ResetPwdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.logout_text:
                LogOut();
                break;
        }
    }
}
