/*
 * Holds one question-bank entry as plain fields: the stem, four option texts, an answer code, a
 * url, an explanation and two separate answer markers. The stored int choice and the public
 * boolean isChoice are independent, so setting one never changes the other, and code that records
 * an answer must update whichever one it later reads. Every field has a getter and a setter except
 * number, which can only be set.
 */
package com.rentenex.fangxiang.student.bean;

/**
 * A question of the question bank, read from the local database or from the server.
 */
public class QuestionBean {

    /**
     * The class defines no equals or hashCode, so two beans with the same id still compare as
     * different objects.
     */
    private int id;
    private int subject;
    private int number;
    private String question;
    private String item1;
    private String item2;
    private String item3;
    private String item4;
    /**
     * AnswerEnum value: 1-4 = A-D, above 4 = multiple choice.
     */
    private int answer;
    private String url;
    private String explains;
    /**
     * The user's stored answer, 0 = unanswered.
     */
    private int choice;

    /**
     * Set once the question is answered in the current session.
     */
    public boolean isChoice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    /**
     * number has no getter, so nothing in this class ever reads the value set here.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getItem1() {
        return item1;
    }

    public void setItem1(String item1) {
        this.item1 = item1;
    }

    public String getItem2() {
        return item2;
    }

    public void setItem2(String item2) {
        this.item2 = item2;
    }

    public String getItem3() {
        return item3;
    }

    public void setItem3(String item3) {
        this.item3 = item3;
    }

    public String getItem4() {
        return item4;
    }

    public void setItem4(String item4) {
        this.item4 = item4;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public int getChoice() {
        return choice;
    }

    /**
     * Setting 0 marks the question unanswered again, as in the field's own comment, without
     * touching isChoice.
     */
    public void setChoice(int choice) {
        this.choice = choice;
    }
}
