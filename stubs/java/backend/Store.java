// In-memory state of the backend replacement. The seed (backend/seed.json on the class path) fills the
// lists whose names it uses; everything else starts empty. Fields are public so tests can look inside.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class City { public String cityName, areano; public boolean hot; }

    public static class School { public int schoolId; public String schoolName; }

    /** A package (套餐); the fields are those of the app's SchoolBean, plus coachId for coach meals (isOther 2). */
    public static class Meal {
        public int mealId, schoolId, coachId, isOther, isStag, status = 1, avgScore;
        public double mealFee, trainFee;
        public String areano, mealName, mealLogo, alliance, coachLevelName, manifesto, examAddr, trainAddr,
                examCycle, trainWay, trainGive, mealDesc, feeContain, selfFee, photoData, hospitalData, companyAddr,
                examFlow, lineCredit, stag, interest, createDate, dType, mealFeeInfo, trainFeeInfo, remark;
    }

    /** slots: "HH:mm-HH:mm" each working day; restDays: ISO days of week (1 Monday .. 7 Sunday). */
    public static class Coach {
        public int coachId, schoolId, limit = 1;
        public String coachName, mobile, img, orderRule;
        public double trainFee;
        public List<Integer> groundIds = new ArrayList<>(), restDays = new ArrayList<>();
        public List<String> slots = new ArrayList<>();
    }

    public static class Ground {
        public int groundId, schoolId;
        public String groundName, address, img;
        public double latitude, longitude;
    }

    public static class User {
        public int id, sex, isExpert, coachId, mealId, schoolId;
        public String mobile, pwd, realName = "", deviceId, deviceType, createDate, lastLogin;
        /** Finished schedule steps: studyType → value. */
        public Map<Integer, String> steps = new LinkedHashMap<>();
    }

    public static class SmsCode {
        public String mobile, code;
        public int type;
        public long sentAt, expiresAt, verifiedUntil;
    }

    public static class MealOrder {
        public String orderNo, createDate;
        public int userId, mealId, payType, status; // status 0 unpaid, 1 paid
        public double amount;
    }

    /** A training booking. state: 2 booked, 5 cancelled, 6 breach (3/4 are derived, see bookingState). */
    public static class Booking {
        public int trainId, userId, coachId, groundId, state = 2, payStatus, scoreId, score;
        public String trainSerial, startTime, endTime;
        public double trainFee;
    }

    /** kind: "meal" (per schoolId), "train" (per schoolId, 0 = every school), "coach" (coach grades a student). */
    public static class GradeOption { public int id, schoolId, score; public String kind, name; }

    public static class MealComment {
        public int id, userId, mealId, score;
        public String comment, createDate;
        public List<Integer> options = new ArrayList<>();
    }

    public static class TrainGrade {
        public int scoreId, userId, trainId, score;
        public String createDate;
        public List<Integer> options = new ArrayList<>();
    }

    /** A coach's grade of a student (made by coaches/staff, not by this app). */
    public static class StudentGrade {
        public int id, userId, coachId, score;
        public String comment, createDate;
        public List<Integer> options = new ArrayList<>();
    }

    /** taskType 1 sign-in, 2 recommend friends, 4 VIP-like; mealId 0 = a daily task, else a meal's task. */
    public static class Task {
        public int taskId, mealId, taskType, isVip, needNum;
        public String taskName, taskContent, awardDesc;
        public double amount;
    }

    public static class Referrer { public String name, phone; public boolean registered; }

    /** userTaskStatus: 0 doing, 1 done and not claimed, 2 done. */
    public static class UserTask {
        public int taskUserId, userId, taskId, userTaskStatus;
        public String submitDate;
        public List<Referrer> referrers = new ArrayList<>();
    }

    public static class SignRecord { public int userId, taskId; public String date; }

    /** minTasks: completed tasks needed for this level; the first level is the one apply.expert gives. */
    public static class ExpertLevel {
        public String levelName, upgradeCondition, upgradeAward;
        public double monthly, extraAmount;
        public int minTasks;
    }

    /** label "button" = confirm-only step, else the step asks for a number (labelName is the hint). */
    public static class Step { public int studyType; public String name, label, labelName; }

    public static class Question {
        public int id, subject, answer;
        public String question, item1, item2, item3, item4, url, explains, updateTime;
    }

    public static class ExamRecord { public int id, userId, subject, score, times; public String createDate; }

    public List<City> cities = new ArrayList<>();
    public List<School> schools = new ArrayList<>();
    public List<Meal> meals = new ArrayList<>();
    public List<Coach> coaches = new ArrayList<>();
    public List<Ground> grounds = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<GradeOption> gradeOptions = new ArrayList<>();
    public List<MealComment> mealComments = new ArrayList<>();
    public List<TrainGrade> trainGrades = new ArrayList<>();
    public List<StudentGrade> studentGrades = new ArrayList<>();
    public List<Task> tasks = new ArrayList<>();
    public List<UserTask> userTasks = new ArrayList<>();
    public List<SignRecord> signs = new ArrayList<>();
    public List<ExpertLevel> levels = new ArrayList<>();
    public List<Step> steps = new ArrayList<>();
    /** New questions, sent by get.new.question (ids above the bundled database's). */
    public List<Question> questions = new ArrayList<>();
    /** Edited questions of the bundled database, sent by update.subject.question. */
    public List<Question> questionEdits = new ArrayList<>();
    public List<ExamRecord> examRecords = new ArrayList<>();
    public List<MealOrder> orders = new ArrayList<>();
    public List<Booking> bookings = new ArrayList<>();
    /** SMS codes by mobile + "/" + type. */
    public Map<String, SmsCode> codes = new HashMap<>();
    /** carLifeUrl, qrUrl, share{title,link,image}, appVersion{...}, wechat{appId,partnerId,appKey}, alipay{appId}. */
    public JsonObject config = new JsonObject();
    /** Last id handed out for new rows. */
    public int seq = 10000;

    public static Store load() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Store.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read backend/seed.json", e);
        }
    }

    public int nextId() {
        return ++seq;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The SMS code last sent to this mobile (any type), or null. */
    public String lastCode(String mobile) {
        SmsCode last = null;
        for (SmsCode c : codes.values()) {
            if (c.mobile.equals(mobile) && (last == null || c.sentAt >= last.sentAt)) last = c;
        }
        return last == null ? null : last.code;
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public Meal meal(int id) {
        for (Meal m : meals) if (m.mealId == id) return m;
        return null;
    }

    public Coach coach(int id) {
        for (Coach c : coaches) if (c.coachId == id) return c;
        return null;
    }

    public Ground ground(int id) {
        for (Ground g : grounds) if (g.groundId == id) return g;
        return null;
    }

    public Task task(int id) {
        for (Task t : tasks) if (t.taskId == id) return t;
        return null;
    }

    public UserTask userTask(int id) {
        for (UserTask t : userTasks) if (t.taskUserId == id) return t;
        return null;
    }

    public Booking booking(int id) {
        for (Booking b : bookings) if (b.trainId == id) return b;
        return null;
    }

    public MealOrder order(String orderNo) {
        for (MealOrder o : orders) if (o.orderNo.equals(orderNo)) return o;
        return null;
    }

    public GradeOption option(int id) {
        for (GradeOption o : gradeOptions) if (o.id == id) return o;
        return null;
    }

    /** List state of a booking as get.user.orderlist's type: 2 booked, 3 trained, 4 graded, 5 cancelled, 6 breach. */
    public int bookingState(Booking b) {
        if (b.state != 2) return b.state;
        if (b.scoreId > 0) return 4;
        return b.endTime.compareTo(now()) <= 0 ? 3 : 2;
    }

    public int mealScore(int mealId) {
        int sum = 0, n = 0;
        for (MealComment c : mealComments) if (c.mealId == mealId) { sum += c.score; n++; }
        return n == 0 ? 0 : sum / n;
    }

    public int coachScore(int coachId) {
        int sum = 0, n = 0;
        for (Booking b : bookings) if (b.coachId == coachId && b.scoreId > 0) { sum += b.score; n++; }
        return n == 0 ? 0 : sum / n;
    }

    /** Average of the coaches' grades of this student. */
    public int userScore(int userId) {
        int sum = 0, n = 0;
        for (StudentGrade g : studentGrades) if (g.userId == userId) { sum += g.score; n++; }
        return n == 0 ? 0 : sum / n;
    }

    /** "待" + the first unfinished step, or "" when all are done. */
    public String schedule(User u) {
        for (Step s : steps) if (s.studyType > 0 && !u.steps.containsKey(s.studyType)) return "待" + s.name;
        return "";
    }

    /** Completed tasks of a user and the awards earned by them. */
    public int taskCount(int userId) {
        int n = 0;
        for (UserTask t : userTasks) if (t.userId == userId && t.userTaskStatus == 2) n++;
        return n;
    }

    public double amount(int userId) {
        double sum = 0;
        for (UserTask t : userTasks) if (t.userId == userId && t.userTaskStatus == 2) sum += task(t.taskId).amount;
        return sum;
    }

    /** Expert level: the highest level whose minTasks the user has reached; "" for non-experts. */
    public String levelName(User u) {
        if (u.isExpert != 1) return "";
        String name = "";
        int count = taskCount(u.id);
        for (ExpertLevel l : levels) if (count >= l.minTasks) name = l.levelName;
        return name;
    }

    /**
     * Payment hook (stands in for the provider's notification): marks the order paid and enrols the user in
     * the meal, with the meal's coach (coach meal) or the school's coach with the fewest students, and marks
     * the first schedule step (enrolment) done.
     */
    public void payOrder(String orderNo) {
        MealOrder o = order(orderNo);
        Meal m = meal(o.mealId);
        User u = user(o.userId);
        o.status = 1;
        u.mealId = m.mealId;
        u.schoolId = m.schoolId;
        if (m.isOther == 2) {
            u.coachId = m.coachId;
        } else {
            Coach best = null;
            int bestCount = 0;
            for (Coach c : coaches) {
                if (c.schoolId != m.schoolId) continue;
                int count = 0;
                for (User s : users) if (s.coachId == c.coachId) count++;
                if (best == null || count < bestCount) { best = c; bestCount = count; }
            }
            if (best != null) u.coachId = best.coachId;
        }
        if (!steps.isEmpty() && !u.steps.containsKey(steps.get(0).studyType)) u.steps.put(steps.get(0).studyType, "");
    }

    /** A friend registered: marks them in every recommend task naming them; a task whose friends all joined is done. */
    public void referralDone(String mobile) {
        for (UserTask t : userTasks) {
            if (t.referrers.isEmpty()) continue;
            for (Referrer r : t.referrers) if (r.phone.equals(mobile)) r.registered = true;
            boolean all = true;
            for (Referrer r : t.referrers) all &= r.registered;
            if (all && t.userTaskStatus == 0) t.userTaskStatus = 2;
        }
    }
}
