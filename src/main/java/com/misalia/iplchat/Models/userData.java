/*
 * Plain holder for one user record, stored as four strings. creationDate is kept as text exactly
 * as it was passed in, with no parsing or format check.
 */
package com.misalia.iplchat.Models;

public class userData {

    //private variables
    private String userId;
    private String name;
    private String creationDate;
    private String emailId;


    /**
     * All four parameters are Strings, so swapped arguments still compile. They must come in the
     * order id, name, creation date, email.
     */
    public userData(String _userId,String _name,String _creationDate,String _emailId){

        this.userId = _userId;
        this.name = _name;
        this.creationDate = _creationDate;
        this.emailId = _emailId;

    }


    public String get_userId() {
        return userId;
    }

    public void set_userId(String _userId) {
        this.userId = _userId;
    }

    public String get_name() {
        return name;
    }

    public void set_name(String _name) {
        this.name = _name;
    }

    public String get_creationDate() {
        return creationDate;
    }

    public void set_creationDate(String _creationDate) {
        this.creationDate = _creationDate;
    }

    public String get_emailId() {
        return emailId;
    }

    public void set_emailId(String _emailId) {
        this.emailId = _emailId;
    }
}
