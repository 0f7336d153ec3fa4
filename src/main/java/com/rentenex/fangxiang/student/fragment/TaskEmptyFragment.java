/*
 * Shows a login prompt until a user is logged in, then puts a TaskFragment into the frame
 * container as a child fragment. onResume builds the child only while isRefresh is set and a user
 * exists. It then clears the flag, so later resumes keep the same child. EventBus user messages
 * work in the other direction: with no user the child is removed and the prompt shown again, and
 * with a user the flag is set so the next onResume builds a fresh child. Registration happens in
 * onActivityCreated and is undone in onDestroyView.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.bean.UserBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 任务自选
 */

public class TaskEmptyFragment extends BaseFragment {

    private View view;
    private LinearLayout layoutLogin;
    private Button btnLogin;
    private TaskFragment taskFragment;
    /**
     * Starts true so the first resume with a logged-in user builds the child; set false after
     * building, and true again by a user message that finds a logged-in user.
     */
    private boolean isRefresh = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_task_empty, null);

        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pairs with the unregister in onDestroyView, so user messages reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
    }

    /**检测是否登录*/
    @Override
    public void onResume() {
        super.onResume();
        if(isRefresh && BaseApplication.getApp().mUser != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            taskFragment = new TaskFragment();
            // replace rather than add, so a rebuild swaps out any child already in the frame
            // instead of stacking a second one.
            ft.replace(R.id.frame,taskFragment);
            ft.commit();
            layoutLogin.setVisibility(View.GONE);
            isRefresh = false;
        }
    }

    /**接收使用者模块发消息*/
    @Subscribe
    public void onEventMainThread(UserBean userBean) {
        // The message payload is not read; the choice rests only on the application's current
        // user.
        if(BaseApplication.getApp().mUser == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if(taskFragment != null) {
                ft.remove(taskFragment);
            }
            // commitAllowingStateLoss lets the removal go through even if the message arrives
            // after the fragment state has been saved.
            ft.commitAllowingStateLoss();
            taskFragment = null;
            layoutLogin.setVisibility(View.VISIBLE);
        } else {
            // Only marks a rebuild; the new child is created on the next onResume, such as when
            // coming back from the login screen.
            isRefresh = true;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        view = null;
        super.onDestroyView();
    }

    private void initWidget() {
        layoutLogin = (LinearLayout) view.findViewById(R.id.login_layout);
        btnLogin = (Button) view.findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login is not awaited here; the task pages appear on a later onResume once a user
            // is set.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };
}
