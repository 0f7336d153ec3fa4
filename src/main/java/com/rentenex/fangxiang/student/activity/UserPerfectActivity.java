/*
 * Lets the user fill in a real name and sex, pre-filled from the logged-in user held by
 * BaseApplication, then posts the change and closes the screen once the server accepts it.
 * initWidget has to run before initData, because initData writes into the views that initWidget
 * looks up. The submit button checks the input and calls submit. submit shows the loading dialog
 * and keeps the request handle in httpCancel, so cancelling the dialog aborts the request.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

/**
 * 完善信息activity
 */

public class UserPerfectActivity extends BaseActivity {

    private TextView tvTitle;
    private EditText etName;
    private RadioGroup rgSex;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_perfect);

        initWidget();
        initData();
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.perfect_info);

        etName = (EditText) findViewById(R.id.name_et);

        rgSex = (RadioGroup) findViewById(R.id.sex_rg);

        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(mClickListener);

        pDialog = DialogUtil.getLoadingDialog(this,
                R.string.please_wait,
                mCancelListener);
    }

    private void initData() {
        if (BaseApplication.getApp().mUser != null) {
            String name = BaseApplication.getApp().mUser.getRealName();
            int sex = BaseApplication.getApp().mUser.getSex();

            if (! CheckUtil.isEmpty(name)) {
                etName.setText(name);
                // Moves the cursor after the last character, e.g. after the 4th for a
                // four-character name, so typing appends to the name.
                etName.setSelection(name.length());
            }

            // Sex is coded as 0 for male and any other value for female; the click handler turns
            // the radio choice back into the same codes.
            rgSex.check(sex == 0 ? R.id.male_rb : R.id.female_rb);
        }
    }

    private void submit(int userId, final String name, final int sex) {
        String command = CommandUtil.getUpdateUser(userId, name, sex);

        pDialog.show();
        httpCancel = HttpUtil.post(this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                // On failure only the dialog is closed, and the screen stays open with the typed
                // values so the user can try again.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The user object is updated from the values captured when submit was called, not
                // re-read from the views, and only after the server has accepted them. The cache
                // write then brings the stored copy in line.
                BaseApplication.getApp().mUser.setRealName(name);
                BaseApplication.getApp().mUser.setSex(sex);
                CacheUtil.updateUserCache(UserPerfectActivity.this, BaseApplication.getApp().mUser);

                Toast.makeText(UserPerfectActivity.this, R.string.setting_success, Toast.LENGTH_SHORT)
                        .show();

                finish();
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no logged-in user the click does nothing.
            if (BaseApplication.getApp().mUser != null) {
                // Trimmed, so input of only spaces counts as empty and is rejected.
                String name = etName.getText().toString().trim();
                if (CheckUtil.isEmpty(name)) {
                    Toast.makeText(UserPerfectActivity.this,
                            R.string.please_input_fullname,
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                int sex = 0;
                int checkId = rgSex.getCheckedRadioButtonId();
                // Any choice other than the male button is sent as 1, including no selection,
                // where getCheckedRadioButtonId returns -1.
                if (checkId != R.id.male_rb) {
                    sex = 1;
                }

                int userId = BaseApplication.getApp().mUser.getId();

                submit(userId, name, sex);
            }
        }
    };

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // This only aborts the request; the activity stays open.
            if (httpCancel != null && ! httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
        }
    };

}
