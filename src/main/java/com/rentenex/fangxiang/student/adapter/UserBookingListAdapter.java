/*
 * Binds booking orders to ListView rows, reusing each row through a ViewHolder kept in the view's
 * tag. One status mode, mType, is fixed for the whole adapter and decides how the status label
 * looks and what tapping it does. getView fills serial, coach, phone, ground and a formatted time
 * range, then attaches a MyClickListener holding that row's order to the status label and the
 * location icon. In mode 2, tapping status opens a confirmation dialog whose positive button calls
 * submit, which posts a cancel request while the shared loading dialog is shown. Cancelling that
 * loading dialog aborts the request through httpCancel.
 */
package com.rentenex.fangxiang.student.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.TrainAddCommentActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.OrderBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

/**
 * @desc 我的预定 适配器
 */
public class UserBookingListAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and reused by every submit call, so at most one loading
     * dialog exists per adapter.
     */
    private ProgressDialog pDialog;// 请求中的等待对话框
    /**
     * Handle of the most recent request started by submit; mCancelListener reads it to abort that
     * request.
     */
    private Callback.Cancelable httpCancel;// 取消异步请求
    /**
     * Parses the server's start and end strings. The three formatters are static and shared by all
     * instances, and SimpleDateFormat keeps internal state, so they are used only from getView.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Example: a start of 08:00 and an end of 10:00 give the full start date and time, then
     * "-10:00". The end's date is dropped.
     */
    private static final SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
    private static final SimpleDateFormat sdfEnd = new SimpleDateFormat("HH:mm");

    private Context mContext;
    private LayoutInflater mInflater;
    private List<OrderBean> mData;
    /**
     * Status mode for every row: 2 awaiting start, 3 awaiting comment, 4 commented, 5 cancelled, 6
     * student breach. Any other value leaves the status blank.
     */
    private int mType;

    public UserBookingListAdapter(Context context, List<OrderBean> data, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        mType = type;
        pDialog = DialogUtil.getLoadingDialog(mContext, R.string.please_wait, mCancelListener);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_user_booking_item, null);

            holder.tvSerial = (TextView) convertView.findViewById(R.id.serial_tv);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.status_tv);
            holder.tvCoach = (TextView) convertView.findViewById(R.id.coach_tv);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.phone_tv);
            holder.tvGround = (TextView) convertView.findViewById(R.id.ground_tv);
            holder.ivLocation = (ImageView) convertView.findViewById(R.id.location_iv);
            // Storing the holder lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderBean order = mData.get(position);
        holder.tvSerial.setText(mContext.getString(R.string.booking_serial, order.getTrainSerial()));
        holder.tvCoach.setText(mContext.getString(R.string.coach_name, order.getCoachName()));
        holder.tvPhone.setText(mContext.getString(R.string.coach_phone, order.getCoachPhone()));
        String groundName;
        // An empty ground name shows the placeholder. The same check in onClick makes the location
        // icon do nothing for such orders.
        if (CheckUtil.isEmpty(order.getGroundName())) {
            groundName = "无";
        } else {
            groundName = order.getGroundName();
        }
        holder.tvGround.setText(mContext.getString(R.string.train_ground, groundName));

        // Each case sets colour, background and text again, because a recycled row still carries
        // the look of the row it showed before.
        switch (mType) {
            case 2:// 待启动
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_white));
                holder.tvStatus.setBackgroundResource(R.drawable.login_btn_shape_d);
                holder.tvStatus.setText(R.string.booking_cancel);

                // A new listener is made on every bind so that it holds the order now shown, not
                // the one the recycled view first held.
                holder.tvStatus.setOnClickListener(new MyClickListener(order));
                break;

            case 3:// 待评价
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_6));
                holder.tvStatus.setBackgroundResource(R.drawable.booking_status_shape);
                holder.tvStatus.setText(R.string.booking_go_comment);

                holder.tvStatus.setOnClickListener(new MyClickListener(order));
                break;

            case 4:// 已评价
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_6));
                holder.tvStatus.setBackgroundResource(R.drawable.booking_status_shape);
                // The order's score is formatted into the status text.
                holder.tvStatus.setText(mContext.getString(R.string.booking_my_comment, order.getScore()));

                holder.tvStatus.setOnClickListener(new MyClickListener(order));
                break;

            case 5:// 已取消
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_9));
                holder.tvStatus.setBackgroundResource(android.R.color.transparent);
                holder.tvStatus.setText(R.string.already_cancel);

                break;

            case 6:// 学员违约
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.base_red));
                holder.tvStatus.setBackgroundResource(android.R.color.transparent);
                holder.tvStatus.setText(R.string.student_breach);

                break;

            default:
                holder.tvStatus.setText("");
                holder.tvStatus.setBackgroundResource(android.R.color.transparent);
                break;
        }

        // If either string fails to parse, the time is blanked so that a recycled row does not
        // keep the previous order's time.
        try {
            Date startTime = sdf.parse(order.getStartTime());
            Date endTime = sdf.parse(order.getEndTime());

            String startStr = sdfStart.format(startTime);
            String endStr = sdfEnd.format(endTime);

            holder.tvTime.setText(startStr + "-" + endStr);
        } catch (ParseException e) {
            holder.tvTime.setText("");
        }

        // Attached in every mode, unlike the status listener, which modes 5, 6 and the default
        // never set.
        holder.ivLocation.setOnClickListener(new MyClickListener(order));

        return convertView;
    }

    private class ViewHolder {
        private TextView tvSerial;
        private TextView tvStatus;
        private TextView tvCoach;
        private TextView tvTime;
        private TextView tvPhone;
        private TextView tvGround;
        private ImageView ivLocation;
    }

    /**
     * One class serves both clickable views and dispatches on the view id. mType comes from the
     * enclosing adapter, so the action depends on the list's mode, not on the order.
     */
    private class MyClickListener implements View.OnClickListener {
        private OrderBean mOrder;

        public MyClickListener(OrderBean order) {
            mOrder = order;
        }

        @Override
        public void onClick(View view) {
            // Done before the switch, so a non-Activity context given to the constructor fails on
            // any click.
            Activity activity = (Activity) mContext;

            switch (view.getId()) {
                case R.id.status_tv:
                    if (mType == 2) {// 取消待启动的预订

                        showCancelDialog(mOrder);

                    } else if (mType == 3) {// 待评价,去评价
                        // Modes 3 and 4 start the same screen with identical extras. The mode is
                        // passed as "type" so that one screen covers both writing and viewing a
                        // comment.
                        Intent intent = new Intent(activity, TrainAddCommentActivity.class);
                        intent.putExtra("order", mOrder);
                        intent.putExtra("type", mType);
                        activity.startActivity(intent);
                    } else if (mType == 4) {// 已评价,查看评价
                        Intent intent = new Intent(activity, TrainAddCommentActivity.class);
                        intent.putExtra("order", mOrder);
                        intent.putExtra("type", mType);
                        activity.startActivity(intent);
                    }

                    break;
                case R.id.location_iv:// 去地图查询场地

                    if (!CheckUtil.isEmpty(mOrder.getGroundName())) {
                        // 我的位置
                        LatLng startPoint = null;
                        // Uses the application's last known location if there is one. Otherwise
                        // only the start name is sent.
                        if (BaseApplication.getApp().mLocation != null) {
                            startPoint = new LatLng(BaseApplication.getApp().mLocation.getLatitude(), BaseApplication.getApp().mLocation.getLongitude());
                        }
                        // 目的地
                        LatLng endPoint = null;
                        // A zero in either coordinate counts as unknown. For example, latitude 0
                        // with longitude 116 sets no end point, and the route relies on the ground
                        // name alone.
                        if (mOrder.getLatitude() != 0 && mOrder.getLongitude() != 0) {
                            endPoint = new LatLng(mOrder.getLatitude(), mOrder.getLongitude());
                        }

                        RouteParaOption para = new RouteParaOption();
                        para.startName("我的位置");
                        if (startPoint != null) {
                            para.startPoint(startPoint);
                        }
                        para.endName(mOrder.getGroundName());
                        if (endPoint != null) {
                            para.endPoint(endPoint);
                        }
                        para.busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                        // Any exception raised while launching the Baidu Map app is turned into
                        // the toast below instead of crashing the list.
                        try {
                            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, mContext);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "未安装百度地图客户端或版本过低！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 取消待启动的预订的确认框
     */
    private void showCancelDialog(final OrderBean order) {
        // Dismissing happens before submit, so the confirmation and the loading dialog never show
        // together.
        CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);

        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.booking_cancel_ask);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reads the logged-in user from the application object, so mUser must be set by
                // the time a booking can be cancelled.
                int userId = BaseApplication.getApp().mUser.getId();
                submit(userId, order.getTrainId());
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 取消待启动的预订
     *
     * @param userId
     * @param trainId
     */
    private void submit(int userId, int trainId) {
        // The loading dialog is shown before the request starts, so the user can cancel it and
        // abort the request through mCancelListener.
        String command = CommandUtil.getCancelBooking(userId, trainId);
        pDialog.show();
        httpCancel = HttpUtil.post(mContext, command, true, new HttpUtil.HttpCallBack() {

            @Override
            public void onFail(String errorMsg) {
                // The check covers the case where the user has already cancelled the dialog. On
                // failure nothing else happens: no message is shown and the list is unchanged.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The adapter does not remove the order from mData itself. An empty OrderBean is
                // posted on the default EventBus so that any OrderBean subscriber can react to the
                // cancellation.
                EventBus.getDefault().post(new OrderBean());

                Toast.makeText(mContext, R.string.cancel_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor passes it to the loading dialog.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {// progressDialog取消事件

        @Override
        public void onCancel(DialogInterface dialog) {
            // httpCancel is null until the first submit. The isCancelled check avoids cancelling
            // the same request twice.
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
        }
    };

}
