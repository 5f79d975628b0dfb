package com.misalia.iplchat.Models;

import java.io.Serializable;

/**
 * Holds one team's score as feed strings, kept as text and never parsed. When the team has no
 * innings, over, run and wicket are "-1". Type is "batting" or "bowling", or null when the feed
 * gave no score block.
 */
public class TeamMatchDetails implements Serializable {

    public String getRun() {
        return run;
    }

    public void setRun(String run) {
        this.run = run;
    }

    public String getWicket() {
        return wicket;
    }

    public void setWicket(String wicket) {
        this.wicket = wicket;
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String over,run,wicket,teamName,type;
}
