/*
 * Holds the parsed state of one match for RSSPullService: a status text and a three-state live
 * code, the match start time, and one TeamMatchDetails per team. The service keeps a single
 * instance across polls and refills it each time. It is Serializable because it travels as a
 * Serializable extra in the service's local broadcast.
 */
package com.misalia.iplchat.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CricDetails implements Serializable {

    public ArrayList<TeamMatchDetails> getTeamMatchDetails() {
        return teamMatchDetails;
    }

    public void setTeamMatchDetails(ArrayList<TeamMatchDetails> teamMatchDetails) {
        this.teamMatchDetails = teamMatchDetails;
    }

    /**
     * Created eagerly, so the service can clear it and add to it without a null check unless a
     * setter replaces it.
     */
    private ArrayList<TeamMatchDetails> teamMatchDetails = new ArrayList<TeamMatchDetails>();

    public String getMatchStatusDescription() {
        return matchStatusDescription;
    }

    public void setMatchStatusDescription(String matchStatusDescription) {
        this.matchStatusDescription = matchStatusDescription;
    }

    /**
     * Free text taken from the feed's status attribute, while progressStatus is the service's
     * fixed label for the state.
     */
    private String matchStatusDescription;

    public String getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(String progressStatus) {
        this.progressStatus = progressStatus;
    }

    private String progressStatus;

    /**
     * A three-state code, not a flag. The service sets 1 for an upcoming match, 0 for in progress
     * or rain, and -1 for complete.
     */
    public int getLive() {
        return live;
    }

    public void setLive(int live) {
        this.live = live;
    }

    private int live;

    public Date getMatchDateTime() {
        return matchDateTime;
    }

    public void setMatchDateTime(Date matchDateTime) {
        this.matchDateTime = matchDateTime;
    }

    private Date matchDateTime;
}
