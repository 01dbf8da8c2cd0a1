/*
 * Plain data holder for one row of the app usage statistics table, with one private field and a
 * getter/setter pair per column and no logic or validation. Its dates are kept as text, so parsing
 * or comparing them is up to callers.
 */
package com.valbeno.android.mycar.model;

/**
 * App usage statistics (table statistics).
 */
public class StatisticsVO {

    /**
     * Row identifier; the default of 0 stays until a caller sets it.
     */
    private long id;
    private String appVersion;
    private String aboutVersion;
    /**
     * Stored as text and never parsed here, so any format a caller writes is kept unchanged.
     */
    private String lastDate;
    private String startDate;
    /**
     * Counter set wholesale through the setter; this class never increments it.
     */
    private int visitCount;
    private int nextVisitNotif;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAboutVersion() {
        return aboutVersion;
    }

    public void setAboutVersion(String aboutVersion) {
        this.aboutVersion = aboutVersion;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getNextVisitNotif() {
        return nextVisitNotif;
    }

    public void setNextVisitNotif(int nextVisitNotif) {
        this.nextVisitNotif = nextVisitNotif;
    }
}
