// In-memory state of the backend replacement. The seed (backend/seed.json on the class path) fills the
// lists whose names it uses; everything else starts empty. Fields are public so tests can look inside.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class Store {

    public static class City { public String cityName, areano; public boolean hot; }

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
        public int id, sex, isExpert, coachId, mealId;
        public String mobile, pwd, realName = "", deviceId, deviceType;
        /** Finished schedule steps: studyType → value. */
        public Map<Integer, String> steps = new LinkedHashMap<>();
    }

    public static class SmsCode {
        public String mobile, code;
        public long sentAt, expiresAt, verifiedUntil;
    }

    public static class MealOrder {
        public String orderNo;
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
    /** carLifeUrl, qrUrl, share{title,link,image}, appVersion{...}, wechat{appId,partnerId,appKey}, alipay{appId,appKey}. */
    public JsonObject config = new JsonObject();
    /** Last id handed out for new rows. */
    public int seq = 10000;

    /** The seed's addresses of images and pages name {server}: they are served from this server. */
    public static Store load(String server) {
        try (Scanner in = new Scanner(Store.class.getResourceAsStream("/backend/seed.json"), "UTF-8")) {
            return new Gson().fromJson(in.useDelimiter("\\A").next().replace("{server}", server), Store.class);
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
        return codes.values().stream().filter(c -> c.mobile.equals(mobile))
                .max(Comparator.comparingLong(c -> c.sentAt)).map(c -> c.code).orElse(null);
    }

    static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    public User user(int id) { return find(users, u -> u.id == id); }

    public User userByMobile(String mobile) { return find(users, u -> u.mobile.equals(mobile)); }

    public Meal meal(int id) { return find(meals, m -> m.mealId == id); }

    public Coach coach(int id) { return find(coaches, c -> c.coachId == id); }

    public Ground ground(int id) { return find(grounds, g -> g.groundId == id); }

    public Task task(int id) { return find(tasks, t -> t.taskId == id); }

    public UserTask userTask(int id) { return find(userTasks, t -> t.taskUserId == id); }

    public Booking booking(int id) { return find(bookings, b -> b.trainId == id); }

    public MealOrder order(String orderNo) { return find(orders, o -> o.orderNo.equals(orderNo)); }

    public GradeOption option(int id) { return find(gradeOptions, o -> o.id == id); }

    /** List state of a booking as get.user.orderlist's type: 2 booked, 3 trained, 4 graded, 5 cancelled, 6 breach. */
    public int bookingState(Booking b) {
        if (b.state != 2) return b.state;
        if (b.scoreId > 0) return 4;
        return b.endTime.compareTo(now()) <= 0 ? 3 : 2;
    }

    private static int average(IntStream scores) {
        return (int) scores.average().orElse(0);
    }

    public int mealScore(int mealId) {
        return average(mealComments.stream().filter(c -> c.mealId == mealId).mapToInt(c -> c.score));
    }

    public int coachScore(int coachId) {
        return average(bookings.stream().filter(b -> b.coachId == coachId && b.scoreId > 0).mapToInt(b -> b.score));
    }

    /** Average of the coaches' grades of this student. */
    public int userScore(int userId) {
        return average(studentGrades.stream().filter(g -> g.userId == userId).mapToInt(g -> g.score));
    }

    /** "待" + the first unfinished step, or "" when all are done. */
    public String schedule(User u) {
        for (Step s : steps) if (s.studyType > 0 && !u.steps.containsKey(s.studyType)) return "待" + s.name;
        return "";
    }

    /** Completed tasks of a user and the awards earned by them. */
    private Stream<UserTask> done(int userId) {
        return userTasks.stream().filter(t -> t.userId == userId && t.userTaskStatus == 2);
    }

    public int taskCount(int userId) {
        return (int) done(userId).count();
    }

    public double amount(int userId) {
        return done(userId).mapToDouble(t -> task(t.taskId).amount).sum();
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
        if (m.isOther == 2) {
            u.coachId = m.coachId;
        } else {
            coaches.stream().filter(c -> c.schoolId == m.schoolId)
                    .min(Comparator.comparingLong(c -> users.stream().filter(s -> s.coachId == c.coachId).count()))
                    .ifPresent(c -> u.coachId = c.coachId);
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
