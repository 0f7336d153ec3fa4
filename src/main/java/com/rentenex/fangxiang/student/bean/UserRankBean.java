/*
 * Holds one level's name, monthly value, extra amount, upgrade condition and upgrade award, all as
 * read-only strings. Because they are strings, this class does no arithmetic or formatting on
 * them.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * One expert level. The amounts are display text.
 */
public class UserRankBean {

    private String levelName;
    private String monthly;
    private String extraAmount;
    private String upgradeCondition;
    private String upgradeAward;

    public String getLevelName() {
        return levelName;
    }

    public String getMonthly() {
        return monthly;
    }

    public String getExtraAmount() {
        return extraAmount;
    }

    public String getUpgradeCondition() {
        return upgradeCondition;
    }

    public String getUpgradeAward() {
        return upgradeAward;
    }
}
