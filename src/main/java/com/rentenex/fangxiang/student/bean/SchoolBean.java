/*
 * Carries one school's details, meal plan and training information as private fields, each read
 * and written through a plain getter and setter with no checks. It is Serializable, so an instance
 * can be written out and read back as a whole. Fee amounts are doubles and several flags are ints,
 * while dates, addresses and most descriptive fields stay raw strings.
 */
package com.rentenex.fangxiang.student.bean;

import java.io.Serializable;

public class SchoolBean implements Serializable {

    /**
     * Fixing the serial version lets a stream written by this class still be read after compatible
     * edits such as adding a field; changing the number makes Java reject older streams with
     * InvalidClassException, and removing or retyping a field can also break reading of old data.
     */
    private static final long serialVersionUID = -8346077346878759834L;

    private String alliance;
    private String coachLevelName;
    private String companyAddr;
    private String examFlow;
    private String interest;
    /**
     * isStag is an int flag next to the String stag; nothing ties the two together, so setting one
     * leaves the other as it was.
     */
    private int isStag;
    private String lineCredit;
    private String manifesto;
    private String photoData;
    private String stag;
    private String areano;
    /**
     * avgScore holds a whole number; a fractional average such as 4.6 must be rounded or truncated
     * by the caller before setAvgScore accepts it.
     */
    private int avgScore;
    /**
     * createDate is kept as text with no parsing or format check.
     */
    private String createDate;
    private String dType;
    private String mealDesc;
    private String hospitalData;
    private String examAddr;
    private String examCycle;
    private String feeContain;
    /**
     * isOther is another int flag, kept separate from isStag; neither is checked against a set of
     * values.
     */
    private int isOther;
    /**
     * mealFee and trainFee are binary doubles, so sums can drift, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004; round before showing or comparing amounts.
     */
    private double mealFee;
    private double trainFee;
    private String mealFeeInfo;
    private int mealId;
    private String mealLogo;
    private String mealName;
    private String remark;
    private int schoolId;
    /**
     * selfFee is a String although mealFee and trainFee are doubles, so it cannot be added to them
     * without parsing.
     */
    private String selfFee;
    /**
     * status is a bare int with no allowed range enforced here.
     */
    private int status;
    private String trainAddr;
    private String trainFeeInfo;
    private String trainGive;
    private String trainWay;

    public String getAlliance() {
        return alliance;
    }

    public void setAlliance(String alliance) {
        this.alliance = alliance;
    }

    public String getCoachLevelName() {
        return coachLevelName;
    }

    public void setCoachLevelName(String coachLevelName) {
        this.coachLevelName = coachLevelName;
    }

    public String getCompanyAddr() {
        return companyAddr;
    }

    public void setCompanyAddr(String companyAddr) {
        this.companyAddr = companyAddr;
    }

    public String getExamFlow() {
        return examFlow;
    }

    public void setExamFlow(String examFlow) {
        this.examFlow = examFlow;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public int getIsStag() {
        return isStag;
    }

    public void setIsStag(int isStag) {
        this.isStag = isStag;
    }

    public String getLineCredit() {
        return lineCredit;
    }

    public void setLineCredit(String lineCredit) {
        this.lineCredit = lineCredit;
    }

    public String getManifesto() {
        return manifesto;
    }

    public void setManifesto(String manifesto) {
        this.manifesto = manifesto;
    }

    public String getPhotoData() {
        return photoData;
    }

    public void setPhotoData(String photoData) {
        this.photoData = photoData;
    }

    public String getStag() {
        return stag;
    }

    public void setStag(String stag) {
        this.stag = stag;
    }

    public String getAreano() {
        return areano;
    }

    public void setAreano(String areano) {
        this.areano = areano;
    }

    public int getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(int avgScore) {
        this.avgScore = avgScore;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * The accessors are named getdType and setdType, keeping the lowercase d; renaming them
     * changes the property name that reflection-based JSON or bean tools derive.
     */
    public String getdType() {
        return dType;
    }

    public void setdType(String dType) {
        this.dType = dType;
    }

    public String getMealDesc() {
        return mealDesc;
    }

    public String getHospitalData() {
        return hospitalData;
    }

    public void setHospitalData(String hospitalData) {
        this.hospitalData = hospitalData;
    }

    public void setMealDesc(String mealDesc) {
        this.mealDesc = mealDesc;
    }

    public String getExamAddr() {
        return examAddr;
    }

    public void setExamAddr(String examAddr) {
        this.examAddr = examAddr;
    }

    public String getExamCycle() {
        return examCycle;
    }

    public void setExamCycle(String examCycle) {
        this.examCycle = examCycle;
    }

    public String getFeeContain() {
        return feeContain;
    }

    public void setFeeContain(String feeContain) {
        this.feeContain = feeContain;
    }

    public int getIsOther() {
        return isOther;
    }

    public void setIsOther(int isOther) {
        this.isOther = isOther;
    }

    /**
     * Returns 0.0 when no fee was set, which looks the same as a fee of zero.
     */
    public double getMealFee() {
        return mealFee;
    }

    public void setMealFee(double mealFee) {
        this.mealFee = mealFee;
    }

    public double getTrainFee() {
        return trainFee;
    }

    public void setTrainFee(double trainFee) {
        this.trainFee = trainFee;
    }

    public String getMealFeeInfo() {
        return mealFeeInfo;
    }

    public void setMealFeeInfo(String mealFeeInfo) {
        this.mealFeeInfo = mealFeeInfo;
    }

    public int getMealId() {
        return mealId;
    }

    public void setMealId(int mealId) {
        this.mealId = mealId;
    }

    public String getMealLogo() {
        return mealLogo;
    }

    public void setMealLogo(String mealLogo) {
        this.mealLogo = mealLogo;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * schoolId defaults to 0 until set, so 0 also marks an instance not yet filled.
     */
    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSelfFee() {
        return selfFee;
    }

    public void setSelfFee(String selfFee) {
        this.selfFee = selfFee;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTrainAddr() {
        return trainAddr;
    }

    public void setTrainAddr(String trainAddr) {
        this.trainAddr = trainAddr;
    }

    public String getTrainFeeInfo() {
        return trainFeeInfo;
    }

    public void setTrainFeeInfo(String trainFeeInfo) {
        this.trainFeeInfo = trainFeeInfo;
    }

    public String getTrainGive() {
        return trainGive;
    }

    public void setTrainGive(String trainGive) {
        this.trainGive = trainGive;
    }

    public String getTrainWay() {
        return trainWay;
    }

    public void setTrainWay(String trainWay) {
        this.trainWay = trainWay;
    }

}
