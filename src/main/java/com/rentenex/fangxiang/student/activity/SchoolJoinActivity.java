/*
 * Shows the apply-to-join screen. A title-bar button opens the question screen with type 1, and
 * two contact buttons each open the phone dialer with a number taken from a string resource. One
 * shared click listener routes all three buttons by view id.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;

public class SchoolJoinActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_join);

        initWidget();
    }

    private void initWidget() {
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.apply_join);

        ImageButton btnTitleRight = (ImageButton) findViewById(R.id.title_right_btn);
        // The right title button is made visible here because this screen uses it as the link to
        // the question screen.
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setOnClickListener(mClickListener);

        ImageButton btnHewenjian = (ImageButton) findViewById(R.id.hewenjian_btn);
        btnHewenjian.setOnClickListener(mClickListener);

        ImageButton btnZhangkechun = (ImageButton) findViewById(R.id.zhangkechun_btn);
        btnZhangkechun.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_right_btn: {
                    // SchoolQuestionActivity sets its own title and text only for types 2 and 3,
                    // so with type 1 it shows whatever its layout provides.
                    Intent questionIntent = new Intent(SchoolJoinActivity.this, SchoolQuestionActivity.class);
                    // type = 1 表示入驻问题
                    questionIntent.putExtra("type", 1);
                    startActivity(questionIntent);
                }
                break;
                // 拨打联系人电话
                case R.id.hewenjian_btn: {
                    String phone = getString(R.string.hewenjian_phone);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }
                break;
                // 拨打联系人电话
                case R.id.zhangkechun_btn: {
                    String phone = getString(R.string.zhangkechun_phone);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }
                break;
                default:
                    break;
            }
        }
    };
}
