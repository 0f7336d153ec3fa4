// The actions of the app's protocol (see the callers in utils/CommandUtil), working on the Store.
// A handler returns the "data" value; a Fail becomes resp_code 1 with its message.
package backend;

import backend.Store.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Actions {

    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    private static final long MINUTE = 60 * 1000L;

    private final Store st;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Function<JsonObject, Object>> handlers = new HashMap<>();

    public Actions(Store store) {
        this.st = store;
        handlers.put("code.get", this::codeGet);
        handlers.put("code.valid", this::codeValid);
        handlers.put("user.reg", this::userReg);
        handlers.put("user.login", this::userLogin);
        handlers.put("user.reset.pwd", this::resetPwd);
        handlers.put("user.set.npwd", this::setPwd);
        handlers.put("update.user.data", this::updateUser);
        handlers.put("get.city.list", this::cityList);
        handlers.put("get.praise.rank.list", a -> mealList(a, 0));
        handlers.put("get.school.meal.list", a -> mealList(a, 1));
        handlers.put("get.coach.meal.list", a -> mealList(a, 2));
        handlers.put("get.coach.list", this::coachList);
        handlers.put("get.school.groundlist", this::groundList);
        handlers.put("get.meal.task.list", this::mealTaskList);
        handlers.put("get.setmeal.score.list", this::mealCommentList);
        handlers.put("get.meal.grade.option", a -> options("meal", num(a, "schoolId")));
        handlers.put("grade.meal", this::gradeMeal);
        handlers.put("book.meal", this::bookMeal);
        handlers.put("wx.pay", this::pay);
        handlers.put("get.user.coach", this::userCoach);
        handlers.put("query.order.time", a -> slots(coach(a), day(str(a, "date"))));
        handlers.put("user.order.coach", this::orderCoach);
        handlers.put("get.user.orderlist", this::bookingList);
        handlers.put("cancel.order", this::cancelBooking);
        handlers.put("get.grade.option", a -> options("train", st.coach(booking(a, false).coachId).schoolId));
        handlers.put("get.user.grade", this::trainGrade);
        handlers.put("user.grade", this::gradeTrain);
        handlers.put("get.train.order.list", this::trainOrderList);
        handlers.put("get.coach.grade.option", a -> options("coach", 0));
        handlers.put("get.grade.user.list", this::studentGradeList);
        handlers.put("get.task.list", this::taskList);
        handlers.put("get.user.sign.info", this::signInfo);
        handlers.put("sign.in", this::signIn);
        handlers.put("submit.task", this::submitTask);
        handlers.put("get.user.task.list", this::userTaskList);
        handlers.put("get.user.task.detail", this::userTaskDetail);
        handlers.put("get.expert.rank", this::expertRankList);
        handlers.put("get.user.level.rank", a -> rankRow(user(a)));
        handlers.put("get.expert.level", a -> st.levels);
        handlers.put("apply.expert", this::applyExpert);
        handlers.put("get.share.info", this::shareInfo);
        handlers.put("get.qr.code", a -> obj("qr_url", st.config.get("qrUrl")));
        handlers.put("get.car.life", a -> obj("url", st.config.get("carLifeUrl")));
        handlers.put("get.app.version", a -> st.config.get("appVersion"));
        handlers.put("get.user.schedule", this::schedule);
        handlers.put("submit.schedule", this::submitSchedule);
        handlers.put("save.exam.result", this::saveExam);
        handlers.put("get.exam.record.list", this::examRecords);
        handlers.put("update.subject.question", this::questionEdits);
        handlers.put("get.new.question", this::newQuestions);
    }

    public JsonElement run(String action, JsonObject args) {
        Function<JsonObject, Object> h = handlers.get(action);
        if (h == null) throw new Fail("未知的请求：" + action);
        Object data = h.apply(args);
        return data == null ? new JsonPrimitive("") : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data);
    }

    // ---- accounts

    private Object codeGet(JsonObject a) {
        String mobile = mobile(a, "mobile");
        int type = num(a, "type");
        if (type != 1 && type != 2) throw new Fail("参数错误：type");
        boolean known = st.userByMobile(mobile) != null;
        if (type == 1 && known) throw new Fail("该手机号已注册");
        if (type == 2 && !known) throw new Fail("该手机号未注册");
        long now = System.currentTimeMillis();
        SmsCode old = st.codes.get(mobile + "/" + type);
        if (old != null && now - old.sentAt < MINUTE) throw new Fail("验证码已发送，请稍后再试");
        SmsCode c = new SmsCode();
        c.mobile = mobile;
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        c.sentAt = now;
        c.expiresAt = now + 10 * MINUTE;
        st.codes.put(mobile + "/" + type, c);
        System.out.println("[backend] SMS to " + mobile + " (type " + type + "): code " + c.code);
        return null;
    }

    private SmsCode checkCode(String mobile, int type, String code) {
        SmsCode c = st.codes.get(mobile + "/" + type);
        if (c == null || !c.code.equals(code)) throw new Fail("验证码错误");
        if (c.expiresAt < System.currentTimeMillis()) throw new Fail("验证码已过期，请重新获取");
        return c;
    }

    private Object codeValid(JsonObject a) {
        checkCode(mobile(a, "mobile"), num(a, "type"), need(a, "code")).verifiedUntil =
                System.currentTimeMillis() + 30 * MINUTE;
        return null;
    }

    private Object userReg(JsonObject a) {
        String mobile = mobile(a, "mobile");
        if (st.userByMobile(mobile) != null) throw new Fail("该手机号已注册");
        SmsCode c = st.codes.get(mobile + "/1");
        if (c == null || c.verifiedUntil < System.currentTimeMillis()) throw new Fail("请先验证手机号码");
        User u = new User();
        u.id = st.nextId();
        u.mobile = mobile;
        u.pwd = need(a, "pwd");
        u.sex = a.has("sex") ? num(a, "sex") : 0;
        st.users.add(u);
        st.codes.remove(mobile + "/1");
        st.referralDone(mobile);
        return null;
    }

    private Object userLogin(JsonObject a) {
        User u = st.userByMobile(mobile(a, "mobile"));
        if (u == null) throw new Fail("该手机号未注册");
        if (!u.pwd.equalsIgnoreCase(need(a, "pwd"))) throw new Fail("密码错误");
        u.deviceId = str(a, "deviceId");
        u.deviceType = str(a, "deviceType");
        return obj("id", u.id, "mobile", u.mobile, "realName", u.realName, "sex", u.sex, "schedule", st.schedule(u),
                "scoreAvg", st.userScore(u.id), "isExpert", u.isExpert, "levelName", st.levelName(u));
    }

    private Object resetPwd(JsonObject a) {
        String mobile = mobile(a, "mobile");
        User u = st.userByMobile(mobile);
        if (u == null) throw new Fail("该手机号未注册");
        checkCode(mobile, 2, need(a, "code"));
        u.pwd = need(a, "npwd");
        st.codes.remove(mobile + "/2");
        return null;
    }

    private Object setPwd(JsonObject a) {
        User u = user(a);
        if (!u.pwd.equalsIgnoreCase(need(a, "opwd"))) throw new Fail("原密码错误");
        u.pwd = need(a, "npwd");
        return null;
    }

    private Object updateUser(JsonObject a) {
        User u = user(a);
        u.realName = need(a, "name");
        u.sex = num(a, "sex");
        return null;
    }

    // ---- cities, meals, schools

    private Object cityList(JsonObject a) {
        JsonArray hot = new JsonArray();
        for (City c : st.cities) if (c.hot) hot.add(obj("cityName", c.cityName, "areano", c.areano));
        return obj("hotCity", hot);
    }

    /** kind 0: all meals by praise, 1: school meals, 2: coach meals. */
    private Object mealList(JsonObject a, int kind) {
        String areano = str(a, "areano");
        List<Meal> list = new ArrayList<>();
        for (Meal m : st.meals) {
            if (m.status != 1 || (areano != null && !areano.isEmpty() && !areano.equals(m.areano))) continue;
            if (kind == 1 && m.isOther == 2 || kind == 2 && m.isOther != 2) continue;
            m.avgScore = st.mealScore(m.mealId);
            list.add(m);
        }
        if (kind == 0) {
            Map<Integer, Integer> comments = new HashMap<>();
            for (MealComment c : st.mealComments) comments.merge(c.mealId, 1, Integer::sum);
            list.sort(Comparator.comparingInt((Meal m) -> -m.avgScore)
                    .thenComparingInt(m -> -comments.getOrDefault(m.mealId, 0)).thenComparingInt(m -> m.mealId));
        }
        return page(list, a);
    }

    private JsonObject coachRow(Coach c, User u) {
        String grounds = c.groundIds.stream().map(id -> st.ground(id).groundName).collect(Collectors.joining("、"));
        return obj("coachId", c.coachId, "coachName", c.coachName, "grounds", grounds, "img", c.img,
                "isAssign", u != null && u.coachId == c.coachId ? 1 : 0, "mobile", c.mobile, "orderRule", c.orderRule,
                "score", st.coachScore(c.coachId));
    }

    private Object coachList(JsonObject a) {
        int school = num(a, "schoolId");
        User u = st.user(num(a, "userId"));
        List<JsonObject> rows = new ArrayList<>();
        for (Coach c : where(st.coaches, c -> c.schoolId == school)) rows.add(coachRow(c, u));
        JsonObject page = page(rows, a);
        page.remove("total");
        return page;
    }

    private Object groundList(JsonObject a) {
        int school = num(a, "schoolId");
        return where(st.grounds, g -> g.schoolId == school);
    }

    private Object mealTaskList(JsonObject a) {
        int meal = num(a, "mealId");
        return where(st.tasks, t -> t.mealId == meal);
    }

    /** The options of a kind for a school, with those of schoolId 0 (every school). */
    private List<GradeOption> options(String kind, int schoolId) {
        return where(st.gradeOptions, o -> o.kind.equals(kind) && (o.schoolId == schoolId || o.schoolId == 0));
    }

    /** The options named by args' "options", all of which must be among the allowed ones; returns their sum. */
    private int score(JsonObject a, List<GradeOption> allowed, List<Integer> chosen) {
        if (!a.has("options") || !a.get("options").isJsonArray() || a.getAsJsonArray("options").size() == 0) {
            throw new Fail("请选择评价选项");
        }
        int sum = 0;
        for (JsonElement e : a.getAsJsonArray("options")) {
            GradeOption o = st.option(e.getAsInt());
            if (o == null || !allowed.contains(o)) throw new Fail("评价选项无效");
            chosen.add(o.id);
            sum += o.score;
        }
        return sum;
    }

    private Object mealCommentList(JsonObject a) {
        int meal = num(a, "mealId");
        List<JsonObject> rows = new ArrayList<>();
        for (MealComment c : newestFirst(st.mealComments, c -> c.mealId == meal)) {
            JsonObject o = gson.toJsonTree(c).getAsJsonObject();
            User u = st.user(c.userId);
            o.addProperty("mobile", u == null ? "" : u.mobile);
            o.addProperty("realName", u == null ? "" : u.realName);
            rows.add(o);
        }
        JsonObject page = page(rows, a);
        page.addProperty("scoreAvg", st.mealScore(meal));
        return page;
    }

    private Object gradeMeal(JsonObject a) {
        User u = user(a);
        Meal m = st.meal(num(a, "mealId"));
        if (m == null) throw new Fail("套餐不存在");
        for (MealComment c : st.mealComments) {
            if (c.userId == u.id && c.mealId == m.mealId) throw new Fail("您已评价过该套餐");
        }
        String comment = need(a, "comment").trim();
        if (comment.isEmpty()) throw new Fail("请填写评价内容");
        MealComment c = new MealComment();
        c.score = score(a, options("meal", m.schoolId), c.options);
        c.id = st.nextId();
        c.userId = u.id;
        c.mealId = m.mealId;
        c.comment = comment;
        c.createDate = Store.now();
        st.mealComments.add(c);
        return null;
    }

    // ---- enrolment orders and payment

    private Object bookMeal(JsonObject a) {
        User u = user(a);
        Meal m = st.meal(num(a, "mealId"));
        int payType = num(a, "payType");
        if (m == null || m.status != 1) throw new Fail("套餐不存在或已下架");
        if (u.mealId != 0) throw new Fail("您已报名，无需重复报名");
        if (payType != 1 && payType != 2) throw new Fail("请选择支付方式");
        MealOrder o = new MealOrder();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.nextId();
        o.userId = u.id;
        o.mealId = m.mealId;
        o.amount = m.mealFee;
        o.payType = payType;
        st.orders.add(o);
        return obj("orderNo", o.orderNo);
    }

    private Object pay(JsonObject a) {
        MealOrder o = st.order(need(a, "orderNo"));
        if (o == null) throw new Fail("订单不存在");
        if (o.status == 1) throw new Fail("订单已支付");
        o.payType = num(a, "payType");
        if (o.payType == 2) {
            JsonObject ali = st.config.getAsJsonObject("alipay");
            String biz = obj("out_trade_no", o.orderNo, "total_amount", String.format(Locale.ROOT, "%.2f", o.amount),
                    "subject", st.meal(o.mealId).mealName, "product_code", "QUICK_MSECURITY_PAY").toString();
            String info = "app_id=" + urlEncode(ali.get("appId").getAsString()) + "&biz_content=" + urlEncode(biz)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + urlEncode(Store.now())
                    + "&version=1.0";
            // The sign here is an MD5 hex of the order string plus the configured key, unlike
            // Alipay, where sign_type RSA2 means an SHA256withRSA signature made with the
            // merchant's private key.
            return obj("payInfo", info + "&sign=" + md5(info + ali.get("appKey").getAsString()));
        }
        if (o.payType != 1) throw new Fail("请选择支付方式");
        JsonObject wx = st.config.getAsJsonObject("wechat");
        // prepayId is built from the order number here, unlike WeChat Pay, where the prepay id is
        // returned by its order-placing API.
        return obj("appId", wx.get("appId"), "partnerId", wx.get("partnerId"), "prepayId", "wx" + o.orderNo,
                "packageValue", "Sign=WXPay", "nonceStr", md5(o.orderNo + random.nextLong()),
                "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "appKey", wx.get("appKey"));
    }

    // ---- coach, bookings, training grades

    private Object userCoach(JsonObject a) {
        User u = user(a);
        Coach c = st.coach(u.coachId);
        if (c == null) throw new Fail("您还没有分配教练");
        return coachRow(c, u);
    }

    private Coach coach(JsonObject a) {
        Coach c = st.coach(num(a, "coachId"));
        if (c == null) throw new Fail("教练不存在");
        return c;
    }

    private LocalDate day(String date) {
        try {
            return LocalDate.parse(date);
        } catch (RuntimeException e) {
            throw new Fail("日期格式错误");
        }
    }

    /** The coach's slots of one day as TrainBean rows. */
    private List<JsonObject> slots(Coach c, LocalDate day) {
        List<JsonObject> list = new ArrayList<>();
        String now = Store.now();
        for (String slot : c.slots) {
            String[] se = slot.split("-");
            String start = day + " " + se[0] + ":00", end = day + " " + se[1] + ":00";
            long count = st.bookings.stream().filter(b -> b.coachId == c.coachId && b.state != 5 && b.startTime.equals(start)).count();
            list.add(obj("startDate", start, "endDate", end, "startStr", se[0], "endStr", se[1], "count", count,
                    "limit", c.limit, "trainFee", c.trainFee,
                    "disabled", c.restDays.contains(day.getDayOfWeek().getValue()) || start.compareTo(now) <= 0));
        }
        return list;
    }

    private Object orderCoach(JsonObject a) {
        User u = user(a);
        Coach c = coach(a);
        String start = need(a, "startTime"), end = need(a, "endTime");
        if (u.coachId != c.coachId) throw new Fail("只能预约自己的教练");
        JsonObject slot = null;
        for (JsonObject s : slots(c, day(start.length() >= 10 ? start.substring(0, 10) : start))) {
            if (s.get("startDate").getAsString().equals(start) && s.get("endDate").getAsString().equals(end)) slot = s;
        }
        if (slot == null) throw new Fail("预约时段不存在");
        if (slot.get("disabled").getAsBoolean()) throw new Fail("该时段不可预约");
        if (slot.get("count").getAsInt() >= c.limit) throw new Fail("该时段已约满");
        for (Booking b : st.bookings) {
            if (b.userId == u.id && b.state != 5 && b.startTime.compareTo(end) < 0 && start.compareTo(b.endTime) < 0) {
                throw new Fail("您在该时段已有预约");
            }
        }
        Booking b = new Booking();
        b.trainId = st.nextId();
        b.trainSerial = "T" + start.substring(0, 10).replace("-", "") + b.trainId;
        b.userId = u.id;
        b.coachId = c.coachId;
        b.groundId = c.groundIds.isEmpty() ? 0 : c.groundIds.get(0);
        b.startTime = start;
        b.endTime = end;
        b.trainFee = c.trainFee;
        st.bookings.add(b);
        return null;
    }

    private Object bookingList(JsonObject a) {
        User u = user(a);
        int type = num(a, "type");
        List<JsonObject> rows = new ArrayList<>();
        List<Booking> list = new ArrayList<>(st.bookings);
        list.sort(Comparator.comparing((Booking b) -> b.startTime).reversed());
        for (Booking b : list) {
            if (b.userId != u.id || st.bookingState(b) != type) continue;
            Coach c = st.coach(b.coachId);
            Ground g = st.ground(b.groundId);
            rows.add(obj("trainId", b.trainId, "trainSerial", b.trainSerial, "coachName", c.coachName,
                    "coachPhone", c.mobile, "groundName", g == null ? "" : g.groundName,
                    "latitude", g == null ? 0 : g.latitude, "longitude", g == null ? 0 : g.longitude,
                    "startTime", b.startTime, "endTime", b.endTime, "score", b.score));
        }
        return page(rows, a);
    }

    /** The booking named by trainId, which must be the userId's when mine is set. */
    private Booking booking(JsonObject a, boolean mine) {
        Booking b = st.booking(num(a, "trainId"));
        if (b == null || mine && b.userId != num(a, "userId")) throw new Fail("预约不存在");
        return b;
    }

    private Object cancelBooking(JsonObject a) {
        Booking b = booking(a, true);
        if (st.bookingState(b) != 2) throw new Fail("该预约已无法取消");
        b.state = 5;
        return null;
    }

    private Object trainGrade(JsonObject a) {
        Booking b = booking(a, true);
        for (TrainGrade g : st.trainGrades) {
            if (g.trainId != b.trainId) continue;
            JsonObject o = gson.toJsonTree(g).getAsJsonObject();
            JsonArray options = new JsonArray();
            for (int id : g.options) options.add(gson.toJsonTree(st.option(id)));
            o.add("options", options);
            return o;
        }
        return obj("scoreId", 0);
    }

    private Object gradeTrain(JsonObject a) {
        Booking b = booking(a, true);
        int state = st.bookingState(b);
        if (state == 4) throw new Fail("您已评价过该次训练");
        if (state != 3) throw new Fail("训练结束后才能评价");
        TrainGrade g = new TrainGrade();
        g.score = score(a, options("train", st.coach(b.coachId).schoolId), g.options);
        g.scoreId = st.nextId();
        g.userId = b.userId;
        g.trainId = b.trainId;
        g.createDate = Store.now();
        st.trainGrades.add(g);
        b.scoreId = g.scoreId;
        b.score = g.score;
        return null;
    }

    /** The user's bookings grouped per day, coach and pay state; type 1 = paid groups, 0 = the others. */
    private Object trainOrderList(JsonObject a) {
        User u = user(a);
        int type = num(a, "type");
        List<Booking> list = new ArrayList<>(st.bookings);
        list.sort(Comparator.comparing((Booking b) -> b.startTime.substring(0, 10)).reversed()
                .thenComparing(b -> b.startTime));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (Booking b : list) {
            int paid = b.payStatus == 1 ? 1 : 0;
            if (b.userId != u.id || paid != type) continue;
            String date = b.startTime.substring(0, 10);
            JsonObject g = groups.computeIfAbsent(date + "/" + b.coachId, k -> obj("trainDate", date,
                    "orders", new JsonArray(), "coachName", st.coach(b.coachId).coachName, "totalPeriod", 0,
                    "totalFee", 0.0, "payStatus", paid));
            g.getAsJsonArray("orders").add(obj("start", b.startTime.substring(11, 16), "end", b.endTime.substring(11, 16)));
            g.addProperty("totalPeriod", g.get("totalPeriod").getAsInt() + 1);
            g.addProperty("totalFee", g.get("totalFee").getAsDouble() + b.trainFee);
        }
        return page(new ArrayList<>(groups.values()), a);
    }

    private Object studentGradeList(JsonObject a) {
        User u = user(a);
        List<JsonObject> rows = new ArrayList<>();
        for (StudentGrade g : newestFirst(st.studentGrades, g -> g.userId == u.id)) {
            JsonObject o = gson.toJsonTree(g).getAsJsonObject();
            Coach c = st.coach(g.coachId);
            o.addProperty("coachName", c == null ? "" : c.coachName);
            rows.add(o);
        }
        JsonObject page = page(rows, a);
        page.addProperty("scoreAvg", st.userScore(u.id));
        return page;
    }

    // ---- tasks and experts

    private UserTask userTaskOf(int userId, int taskId) {
        return Store.find(st.userTasks, t -> t.userId == userId && t.taskId == taskId);
    }

    private Task task(JsonObject a) {
        Task t = st.task(num(a, "taskId"));
        if (t == null) throw new Fail("任务不存在");
        return t;
    }

    private Object taskList(JsonObject a) {
        User u = user(a);
        return where(st.tasks, t -> t.mealId == 0 && userTaskOf(u.id, t.taskId) == null);
    }

    private List<SignRecord> signs(int userId, int taskId) {
        return where(st.signs, s -> s.userId == userId && s.taskId == taskId);
    }

    private int signDays(int userId, int taskId) {
        return Math.min(signs(userId, taskId).size(), 5);
    }

    private boolean signedToday(int userId, int taskId) {
        return signs(userId, taskId).stream().anyMatch(s -> s.date.equals(LocalDate.now().toString()));
    }

    private Object signInfo(JsonObject a) {
        User u = user(a);
        Task t = task(a);
        boolean claimed = userTaskOf(u.id, t.taskId) != null;
        int days = signDays(u.id, t.taskId);
        return obj("sign", !claimed && days < 5 && !signedToday(u.id, t.taskId) ? 1 : 0, "signDays", days,
                "isGet", !claimed && days >= 5 ? 1 : 0);
    }

    private Object signIn(JsonObject a) {
        User u = user(a);
        Task t = task(a);
        if (t.taskType != 1) throw new Fail("该任务无需签到");
        if (userTaskOf(u.id, t.taskId) != null) throw new Fail("奖励已领取");
        if (signDays(u.id, t.taskId) >= 5) throw new Fail("签到已完成，请领取奖励");
        if (signedToday(u.id, t.taskId)) throw new Fail("今天已经签到过了");
        SignRecord s = new SignRecord();
        s.userId = u.id;
        s.taskId = t.taskId;
        s.date = LocalDate.now().toString();
        st.signs.add(s);
        return null;
    }

    private Object submitTask(JsonObject a) {
        User u = user(a);
        Task t = task(a);
        if (userTaskOf(u.id, t.taskId) != null) throw new Fail("您已参与过该任务");
        UserTask ut = new UserTask();
        if (t.isVip != 1 && t.taskType == 1) {
            if (signDays(u.id, t.taskId) < 5) throw new Fail("签到满5天才能领取奖励");
            ut.userTaskStatus = 2;
        } else if (t.isVip != 1 && t.taskType == 2) {
            JsonArray item = a.has("item") && a.get("item").isJsonArray() ? a.getAsJsonArray("item") : new JsonArray();
            if (item.size() != t.needNum) throw new Fail("请填写" + t.needNum + "位好友的信息");
            for (JsonElement e : item) {
                Referrer r = gson.fromJson(e, Referrer.class);
                if (r.name == null || r.name.trim().isEmpty() || r.phone == null || !r.phone.matches("1\\d{10}")) {
                    throw new Fail("请填写正确的好友姓名和手机号码");
                }
                r.registered = st.userByMobile(r.phone) != null;
                ut.referrers.add(r);
            }
        }
        ut.taskUserId = st.nextId();
        ut.userId = u.id;
        ut.taskId = t.taskId;
        ut.submitDate = Store.now();
        st.userTasks.add(ut);
        return null;
    }

    private Object userTaskList(JsonObject a) {
        User u = user(a);
        boolean done = num(a, "status") == 2;
        List<JsonObject> rows = new ArrayList<>();
        for (UserTask ut : newestFirst(st.userTasks, t -> t.userId == u.id && (t.userTaskStatus == 2) == done)) {
            JsonObject o = gson.toJsonTree(st.task(ut.taskId)).getAsJsonObject();
            o.addProperty("taskUserId", ut.taskUserId);
            o.addProperty("submitDate", ut.submitDate);
            o.addProperty("userTaskStatus", ut.userTaskStatus);
            rows.add(o);
        }
        return page(rows, a);
    }

    private Object userTaskDetail(JsonObject a) {
        UserTask ut = st.userTask(num(a, "taskUserId"));
        if (ut == null) throw new Fail("任务不存在");
        return obj("referrers", gson.toJsonTree(ut.referrers));
    }

    /** Experts by earned amount, then completed tasks. */
    private List<User> expertRank() {
        List<User> list = where(st.users, u -> u.isExpert == 1);
        list.sort(Comparator.comparingDouble((User u) -> -st.amount(u.id))
                .thenComparingInt(u -> -st.taskCount(u.id)).thenComparingInt(u -> u.id));
        return list;
    }

    private Object expertRankList(JsonObject a) {
        List<JsonObject> rows = new ArrayList<>();
        for (User u : expertRank()) rows.add(rankRow(u));
        return page(rows, a);
    }

    private JsonObject rankRow(User u) {
        return obj("id", u.id, "rank", expertRank().indexOf(u) + 1, "realName", u.realName, "mobile", u.mobile,
                "levelName", st.levelName(u), "taskCount", st.taskCount(u.id), "amount", st.amount(u.id));
    }

    private Object applyExpert(JsonObject a) {
        User u = user(a);
        if (u.isExpert == 1) throw new Fail("您已经是达人了");
        u.isExpert = 1;
        return null;
    }

    private Object shareInfo(JsonObject a) {
        User u = user(a);
        JsonObject share = st.config.getAsJsonObject("share");
        return obj("title", share.get("title").getAsString(), "link", share.get("link").getAsString() + u.id,
                "image", share.get("image").getAsString());
    }

    // ---- schedule, exams, questions

    private Object schedule(JsonObject a) {
        User u = user(a);
        JsonArray rows = new JsonArray();
        boolean first = true;
        for (Step s : st.steps) {
            boolean done = u.steps.containsKey(s.studyType);
            JsonObject o = gson.toJsonTree(s).getAsJsonObject();
            o.addProperty("isFinish", done ? 1 : 0);
            o.addProperty("value", done ? u.steps.get(s.studyType) : "");
            o.addProperty("enabled", s.studyType > 0 && !done && first);
            if (s.studyType > 0 && !done) first = false;
            rows.add(o);
        }
        return rows;
    }

    private Object submitSchedule(JsonObject a) {
        User u = user(a);
        int type = num(a, "studyType");
        String value = str(a, "studyValue");
        Step step = null, next = null;
        for (Step s : st.steps) {
            if (s.studyType == type) step = s;
            if (next == null && s.studyType > 0 && !u.steps.containsKey(s.studyType)) next = s;
        }
        if (step == null || type <= 0) throw new Fail("步骤不存在");
        if (u.steps.containsKey(type)) throw new Fail("该步骤已完成");
        if (step != next) throw new Fail("请先完成" + next.name);
        if (!"button".equals(step.label) && (value == null || !value.matches("\\d+"))) throw new Fail("请输入正确的" + step.labelName);
        u.steps.put(type, "button".equals(step.label) ? "" : value);
        return null;
    }

    private Object saveExam(JsonObject a) {
        User u = user(a);
        int subject = num(a, "subject");
        if (subject != 1 && subject != 4) throw new Fail("参数错误：subject");
        ExamRecord r = new ExamRecord();
        r.id = st.nextId();
        r.userId = u.id;
        r.subject = subject;
        r.score = num(a, "score");
        r.times = num(a, "times");
        r.createDate = Store.now();
        st.examRecords.add(r);
        return null;
    }

    private Object examRecords(JsonObject a) {
        User u = user(a);
        int subject = num(a, "subject");
        return page(newestFirst(st.examRecords, r -> r.userId == u.id && r.subject == subject), a);
    }

    private Object questionEdits(JsonObject a) {
        String since = str(a, "lastTime");
        return where(st.questionEdits, q -> since == null || q.updateTime.compareTo(since) > 0);
    }

    private Object newQuestions(JsonObject a) {
        int maxId = num(a, "maxId");
        List<Question> list = where(st.questions, q -> q.id > maxId);
        list.sort(Comparator.comparingInt(q -> q.id));
        return list;
    }

    // ---- helpers

    private static <T> List<T> where(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static <T> List<T> newestFirst(List<T> list, Predicate<T> test) {
        List<T> rows = where(list, test);
        Collections.reverse(rows);
        return rows;
    }

    private JsonObject page(List<?> rows, JsonObject a) {
        int page = num(a, "page"), size = num(a, "rows");
        if (page < 1 || size < 1) throw new Fail("参数错误：page/rows");
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) data.add(gson.toJsonTree(rows.get(i)));
        JsonObject o = new JsonObject();
        o.addProperty("total", rows.size());
        o.add("data", data);
        return o;
    }

    private User user(JsonObject a) {
        User u = st.user(num(a, "userId"));
        if (u == null) throw new Fail("用户不存在，请重新登录");
        return u;
    }

    private static int num(JsonObject a, String key) {
        try {
            return a.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new Fail("参数错误：" + key);
        }
    }

    private static String str(JsonObject a, String key) {
        return a.has(key) && !a.get(key).isJsonNull() ? a.get(key).getAsString() : null;
    }

    private static String need(JsonObject a, String key) {
        String s = str(a, key);
        if (s == null || s.isEmpty()) throw new Fail("参数错误：" + key);
        return s;
    }

    private static String mobile(JsonObject a, String key) {
        String s = str(a, key);
        if (s == null || !s.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        return s;
    }

    /** An object of key/value pairs (values: String, Number, Boolean or JsonElement). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
