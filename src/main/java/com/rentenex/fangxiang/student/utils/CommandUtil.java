/*
 * Builds the JSON request bodies that the app posts to its server. Each public method fills a Gson
 * JsonObject with arguments and passes it, together with an action name, to command(). command()
 * nests both under a command object and returns the serialized text. The class holds no state, so
 * the builders need no call order. Most requests take schoolId from Constants.SGZL_SCHOOL_ID, a
 * few take it from the caller, and getCityListParam and getExpertLevel send no schoolId at all.
 */
package com.rentenex.fangxiang.student.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rentenex.fangxiang.student.base.Constants;

public class CommandUtil {

    /**
     * Wraps the arguments as {REQ_COMMAND: {REQ_ACTION: action, REQ_ARGS: args}}, with the key
     * names taken from Constants. For example, getCityListParam passes "get.city.list" and an
     * empty object, so the inner object carries that action and an args member of {}.
     */
    private static String command(String action, JsonObject args) {
        JsonObject json = new JsonObject();
        JsonObject commandJson = new JsonObject();
        commandJson.addProperty(Constants.REQ_ACTION, action);
        commandJson.add(Constants.REQ_ARGS, args);
        json.add(Constants.REQ_COMMAND, commandJson);
        // Returns compact JSON text at once. HttpUtil.post takes such a string as param and sends
        // it unchanged as the request body.
        return json.toString();
    }

    /**
     * @return 登录参数
     */
    public static String getLoginParam(Context context, String phone, String password) {
        JsonObject args = new JsonObject();
        // Constants.SGZL_SCHOOL_ID supplies schoolId in most builders here, so the school these
        // requests apply to is set in one place.
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mobile", phone);
        // The password goes in as the output of MD5Util.encrypt, not as typed. getRegisterParam,
        // getResetPwdParam and getUpdatePwdParam make the same call, so changing the encoding in
        // only one of them would make the values differ between these requests.
        args.addProperty("pwd", MD5Util.encrypt(password));
        // DeviceUtil.getDeviceId replaces a null or empty id with a fixed string, so deviceId is
        // never empty. deviceType is a fixed literal.
        args.addProperty("deviceId", DeviceUtil.getDeviceId(context));
        args.addProperty("deviceType", "a");
        return command("user.login", args);
    }

    /**
     * @return 获取验证码参数
     */
    public static String getMsgCodeParam(String phone, int type) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mobile", phone);
        // type is passed through unchanged. getCheckCodeParam sends the same mobile and type
        // fields, adds code, and uses the action code.valid.
        args.addProperty("type", type);
        return command("code.get", args);
    }

    /**
     * @return 校验验证码参数
     */
    public static String getCheckCodeParam(String phone, int type, String code) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mobile", phone);
        args.addProperty("type", type);
        args.addProperty("code", code);
        return command("code.valid", args);
    }

    /**
     * @return 注册参数
     */
    public static String getRegisterParam(String phone, String password, int sex) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mobile", phone);
        args.addProperty("pwd", MD5Util.encrypt(password));
        // sex is an int passed through without checks. getUpdateUser sends it under the same key.
        args.addProperty("sex", sex);
        return command("user.reg", args);
    }

    /**
     * @return 重置密码参数
     */
    public static String getResetPwdParam(String phone, String password, String code) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mobile", phone);
        // The new password goes under npwd with the code under code, and no old password is sent.
        // getUpdatePwdParam instead identifies the user by userId and sends both opwd and npwd
        // encoded.
        args.addProperty("npwd", MD5Util.encrypt(password));
        args.addProperty("code", code);
        return command("user.reset.pwd", args);
    }

    /**
     * @return 修改密码参数
     */
    public static String getUpdatePwdParam(int userId, String oldPwd, String newPwd) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("opwd", MD5Util.encrypt(oldPwd));
        args.addProperty("npwd", MD5Util.encrypt(newPwd));
        return command("user.set.npwd", args);
    }

    /**
     * @return 城市列表参数
     */
    public static String getCityListParam() {
        // Sends an empty args object with no schoolId, so the body holds only the action.
        // getExpertLevel builds its body the same way.
        JsonObject args = new JsonObject();
        return command("get.city.list", args);
    }

    /**
     * Shared by the rank, school-meal and coach-meal list requests, which differ only in the
     * action name. size is renamed rows: for example, page 2 and size 20 give rows 20, page 2, and
     * areano as given. A null areano is stored by Gson's addProperty as a JSON null, not left out.
     */
    private static String getCommonSchoolList(String action, String areano, int page, int size) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("rows", size);
        args.addProperty("areano", areano);
        args.addProperty("page", page);
        return command(action, args);
    }

    /**
     * Uses the same arguments as getSchoolListParam and getCoachListParam; only the action string
     * differs.
     */
    public static String getRankListParam(String areano, int page, int size) {
        return getCommonSchoolList("get.praise.rank.list", areano, page, size);
    }

    public static String getSchoolListParam(String areano, int page, int size) {
        return getCommonSchoolList("get.school.meal.list", areano, page, size);
    }

    public static String getCoachListParam(String areano, int page, int size) {
        return getCommonSchoolList("get.coach.meal.list", areano, page, size);
    }

    /**
     * Uses the fixed school id and sends only the user. getSchoolCoachList instead takes the
     * school from the caller.
     */
    public static String getUserCoachParam(int userId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        return command("get.user.coach", args);
    }

    /**
     * @return 学校的教练列表
     */
    public static String getSchoolCoachList(int userId, int schoolId) {
        JsonObject args = new JsonObject();
        // schoolId comes from the caller here rather than from Constants, as it also does in
        // getGradeOption and getSchoolGround.
        args.addProperty("schoolId", schoolId);
        args.addProperty("userId", userId);
        // Page and row count are fixed, so each call asks for page 1 with rows 100, and callers
        // cannot request a later page.
        args.addProperty("page", 1);
        args.addProperty("rows", 100);
        return command("get.coach.list", args);
    }

    /**
     * @return 优惠活动列表
     */
    public static String getActivityListParam(int page, int size) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        // size is sent as rows, matching the naming of the other paged requests.
        args.addProperty("rows", size);
        args.addProperty("page", page);
        return command("get.favorable.list", args);
    }

    /**
     * @return 车友圈
     */
    public static String getCarLife() {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        return command("get.car.life", args);
    }

    /**
     * @return 套餐任务
     */
    public static String getMealTaskParam(int mealId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mealId", mealId);
        return command("get.meal.task.list", args);
    }

    /**
     * @return 获取任务列表
     */
    public static String getTaskParam(int userId) {
        JsonObject args = new JsonObject();
        args.addProperty("userId", userId);
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        return command("get.task.list", args);
    }

    /**
     * @return 获取排行榜
     */
    public static String getTaskRankParam(int page, int rows) {
        JsonObject args = new JsonObject();
        args.addProperty("page", page);
        args.addProperty("rows", rows);
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        return command("get.expert.rank", args);
    }

    /**
     * @return 我的星级及排名
     */
    public static String getMyRankParam(int userId) {
        // Builds exactly the same body as getUserRank; both use the action get.user.level.rank
        // with schoolId and userId.
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        return command("get.user.level.rank", args);
    }

    /**
     * @return 保存考试结果
     */
    public static String getSaveExamParam(int userId, int subject, int score, int times) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        // subject, score and times are sent as the given integers, with no range check here.
        args.addProperty("subject", subject);
        args.addProperty("score", score);
        args.addProperty("times", times);
        return command("save.exam.result", args);
    }

    /**
     * @return 获取签到信息
     */
    public static String getUserSignParam(int userId, int taskId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("taskId", taskId);
        // getUserSignParam and getSignInParam send identical arguments and differ only in action:
        // get.user.sign.info versus sign.in.
        return command("get.user.sign.info", args);
    }

    /**
     * @return 签到
     */
    public static String getSignInParam(int userId, int taskId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("taskId", taskId);
        return command("sign.in", args);
    }

    /**
     * @return 提交任务
     */
    public static String getSubmitTaskParam(int userId, int taskId, JsonArray item) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("taskId", taskId);
        // A null item array is left out of the request entirely. addGradeMeal and
        // getAddTrainComment instead pass their arrays straight to add, where Gson stores a null
        // as a JSON null.
        if (item != null) {
            args.add("item", item);
        }
        return command("submit.task", args);
    }

    /**
     * @return 查看任务详情
     */
    public static String getUserTaskDetail(int taskUserId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        // The task is keyed by taskUserId alone, not by the userId and taskId pair that the submit
        // and sign requests use.
        args.addProperty("taskUserId", taskUserId);
        return command("get.user.task.detail", args);
    }

    /**
     * @return 获取任务奖励
     */
    public static String getTaskAwardParam(int userId, int taskUserId) {
        JsonObject args = new JsonObject();
        args.addProperty("userId", userId);
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("taskUserId", taskUserId);
        return command("get.task.award", args);
    }

    /**
     * @return 套餐评价选项
     */
    public static String getGradeOption(int schoolId) {
        JsonObject args = new JsonObject();
        // Only the caller's schoolId is sent; Constants.SGZL_SCHOOL_ID is not used.
        args.addProperty("schoolId", schoolId);
        return command("get.meal.grade.option", args);
    }

    /**
     * @return 教练评价选项
     */
    public static String getUserOption() {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        return command("get.coach.grade.option", args);
    }

    /**
     * @return 套餐评价
     */
    public static String addGradeMeal(int userId, int mealId, String comment, JsonArray options) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("mealId", mealId);
        // A null comment is stored by addProperty as a JSON null rather than omitted.
        args.addProperty("comment", comment);
        args.add("options", options);
        return command("grade.meal", args);
    }

    /**
     * @return 套餐评价列表
     */
    public static String getCommentList(int mealId, int page, int rows) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mealId", mealId);
        args.addProperty("page", page);
        args.addProperty("rows", rows);
        return command("get.setmeal.score.list", args);
    }

    /**
     * @return 更新用户信息
     */
    public static String getUpdateUser(int userId, String name, int sex) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("name", name);
        args.addProperty("sex", sex);
        return command("update.user.data", args);
    }

    /**
     * @return 套餐场地
     */
    public static String getMealGround(int mealId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("mealId", mealId);
        return command("get.meal.ground", args);
    }

    /**
     * @return 学校的场地
     */
    public static String getSchoolGround(int schoolId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", schoolId);
        return command("get.school.groundlist", args);
    }


    /**
     * @return 获取用户排名
     */
    public static String getUserRank(int userId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        return command("get.user.level.rank", args);
    }

    /**
     * @return 课程评论选项
     */
    public static String getTrainOption(int trainId) {
        JsonObject args = new JsonObject();
        // The course is identified by trainId. getUserTraiComment and getAddTrainComment use the
        // same key.
        args.addProperty("trainId", trainId);
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        return command("get.grade.option", args);
    }

    /**
     * @return 是否评论过
     */
    public static String getUserTraiComment(int userId, int trainId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId",userId);
        args.addProperty("trainId",trainId);
        return command("get.user.grade",args);
    }

    /**
     * @return 添加课程评价
     */
    public static String getAddTrainComment(int userId, int trainId, JsonArray options) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("trainId", trainId);
        args.add("options", options);
        return command("user.grade", args);
    }

    /**
     * @return 用户任务列表
     */
    public static String getUserTasks(int userId, int status, int page, int rows) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("status", status);
        args.addProperty("page", page);
        args.addProperty("rows", rows);
        return command("get.user.task.list", args);
    }

    /**
     * @return 获取用户评论
     */
    public static String getUserCommentList(int userId, int page, int rows) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("page", page);
        args.addProperty("rows", rows);
        return command("get.grade.user.list", args);
    }

    /**
     * @return 获取套餐预约列表
     */
    public static String getUserBookingList(int userId, int type, int page, int rows) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        // getUserBookingList and getUserOrderList build the same set of arguments from the same
        // parameters and differ only in the action name.
        args.addProperty("type",type);
        args.addProperty("page", page);
        args.addProperty("rows", rows);
        return command("get.user.orderlist",args);
    }

    /**
     * @return 套餐取消预约
     */
    public static String getCancelBooking(int userId, int trainId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId",userId);
        args.addProperty("trainId",trainId);
        return command("cancel.order",args);
    }

    /**
     * @return 训练预约
     */
    public static String getUserOrderList(int userId, int type, int page, int rows) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId",userId);
        args.addProperty("type",type);
        args.addProperty("page",page);
        args.addProperty("rows",rows);
        return command("get.train.order.list",args);
    }

    /**
     * @return 考试记录
     */
    public static String getTestRecordList(int subject, int userId, int page, int rows) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("subject",subject);
        args.addProperty("userId",userId);
        args.addProperty("page",page);
        args.addProperty("rows",rows);
        return command("get.exam.record.list",args);
    }

    /**
     * @return 申请成为专家
     */
    public static String getApplyExpert(int userId) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId",userId);
        return command("apply.expert",args);
    }

    /**
     * @return 获取用户日程
     */
    public static String getUserSchedule(int userId) {
        JsonObject args = new JsonObject();
        args.addProperty("userId",userId);
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        return command("get.user.schedule",args);
    }

    /**
     * @return 提交用户日程
     */
    public static String getSubmitSchedule(int userId, int type, String value) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId",userId);
        // The caller's type and value are renamed studyType and studyValue in the request.
        args.addProperty("studyType",type);
        args.addProperty("studyValue",value);
        return command("submit.schedule",args);
    }

    /**
     * @return 获取专家等级
     */
    public static String getExpertLevel() {
        JsonObject args = new JsonObject();
        return command("get.expert.level", args);
    }


    /**
     * @return 获取可预约时间
     */
    public static String getOrderTime(int coachId, String date) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("coachId", coachId);
        // date is forwarded as the caller's string, without parsing or checking.
        args.addProperty("date", date);
        return command("query.order.time", args);
    }

    /**
     * @return 预约时间点
     */
    public static String getOrderCoach(int userId, int coachId, String startTime, String endTime) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("coachId", coachId);
        // startTime and endTime are sent as the given strings; their order is not checked here.
        args.addProperty("startTime", startTime);
        args.addProperty("endTime", endTime);
        return command("user.order.coach", args);
    }

    /**
     * Books the meal identified by mealId. tradeType is fixed to "APP", the same literal that
     * getWxPay sends.
     */
    public static String getBookMeal(int userId, int mealId, int payType) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("userId", userId);
        args.addProperty("mealId", mealId);
        args.addProperty("payType", payType);
        args.addProperty("tradeType", "APP");
        return command("book.meal",args);
    }

    public static String getWxPay(String orderNo, int orderType, double orderPrice, String orderName, int payType) {
        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("orderNo", orderNo);
        args.addProperty("orderType", orderType);
        // orderPrice is stored as a JSON number in the double's string form, so 12.5 is written as
        // 12.5 and 10 as 10.0.
        args.addProperty("orderPrice", orderPrice);
        args.addProperty("orderName", orderName);
        args.addProperty("payType", payType);
        args.addProperty("tradeType", "APP");
        return command("wx.pay",args);
    }

    /**
     * @return 获取软件版本
     */
    public static String getAppVersion() {

        JsonObject args = new JsonObject();
        // appType and appId are fixed at 1 for every call.
        args.addProperty("appType", 1);
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("appId", 1);
        return command("get.app.version",args);
    }

    /**
     * @return 获取分享信息
     */
    public static String getShareInfo(int userId) {

        JsonObject args = new JsonObject();
        args.addProperty("userId", userId);
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        // type is fixed at 1 here and in getQrCode.
        args.addProperty("type", 1);
        return command("get.share.info",args);
    }

    /**
     * @return 获取二维码
     */
    public static String getQrCode() {

        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("type", 1);
        return command("get.qr.code",args);
    }


    /**
     * lastTime is sent as given; a null string becomes a JSON null.
     */
    public static String updateSub(String lastTime) {

        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("lastTime", lastTime);
        return command("update.subject.question",args);
    }

    /**
     * maxId is a boxed Integer, so a null is accepted and stored as a JSON null instead of failing
     * on unboxing.
     */
    public static String insertSub(Integer maxId) {

        JsonObject args = new JsonObject();
        args.addProperty("schoolId", Constants.SGZL_SCHOOL_ID);
        args.addProperty("maxId", maxId);
        return command("get.new.question",args);
    }
}
