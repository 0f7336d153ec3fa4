/*
 * Summarises one order: its date, coach, total periods, total fee and pay status, and its slots as
 * ItemBean start and end strings.
 */
package com.rentenex.fangxiang.student.bean;

import java.util.List;

/**
 * A training order; orders holds its time slots.
 */
public class UserOrderBean {

    private String trainDate;
    /**
     * getOrders returns this list itself, and it is null when nothing filled it, so callers must
     * check it before iterating.
     */
    private List<ItemBean> orders;
    private String coachName;
    private int totalPeriod;
    private double totalFee;
    /**
     * 1 = paid.
     */
    private int payStatus;

    public String getTrainDate() {
        return trainDate;
    }

    public List<ItemBean> getOrders() {
        return orders;
    }

    public String getCoachName() {
        return coachName;
    }

    public int getTotalPeriod() {
        return totalPeriod;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public int getPayStatus() {
        return payStatus;
    }

    /**
     * Static, so an item can be created without an enclosing order.
     */
    public static class ItemBean {

        private String start;
        private String end;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}
