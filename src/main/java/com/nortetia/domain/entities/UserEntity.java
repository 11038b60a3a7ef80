/*
 * Holds a user's ID, group, contact and name strings, balance and a list of permission strings.
 * Access checks turn a section, a subsection and an optional action into one lowercase key joined
 * by underscores. The key must appear exactly in the permission list. Until setPermissions is
 * called, every check returns false.
 */
package com.nortetia.domain.entities;

import java.util.List;

public class UserEntity {

    public enum Group{SUBSCRIBER, OBSERVER }
    public enum PermSection {SETTINGS, ARCHIVE,  ONLINE, PAYMENT }
    public enum PermSubSection{SCHEDULE, NOTIFICATION, VIEW,  TOPUP }
    public enum PermAction {SEND_AUDIO_TO_DEVICE, CAMERAS, PROFILE}

    private int id;
    /**
     * Unlike the other fields, group is public, so it can be changed without setGroup.
     */
    public Group group;
    private String email;
    private String name;
    private String username;
    private double balance;
    /**
     * Keys are compared with List.contains, which matches exact, case-sensitive strings such as
     * archive_view; the list is stored as given, so later changes to it by the caller show up in
     * checks.
     */
    private List<String> permissions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setPermissions(List<String>permissions) {
        this.permissions = permissions;
    }

    /**
     * Passes a null action, which makes the three-argument method look up the two-part key only.
     */
    public boolean checkPermissions(PermSection section, PermSubSection subSection) {
        return checkPermissions(section, subSection, null);
    }

    /**
     * The section and the subsection must be non-null, because a switch on a null enum throws
     * NullPointerException; each enum constant maps to its lowercase name.
     */
    public boolean checkPermissions(PermSection section, PermSubSection subSection, PermAction action) {
        if (permissions == null) {
            return false;
        }
        String strSection = "";
        switch (section) {
            case ARCHIVE: {
                strSection = "archive";
                break;
            }
            case ONLINE: {
                strSection = "online";
                break;
            }
            case PAYMENT: {
                strSection = "payment";
                break;
            }
            case SETTINGS: {
                strSection = "settings";
                break;
            }
        }
        String strSubSection = "";
        switch (subSection) {
            case NOTIFICATION: {
                strSubSection = "notification";
                break;
            }
            case SCHEDULE: {
                strSubSection = "schedule";
                break;
            }
            case VIEW: {
                strSubSection = "view";
                break;
            }
            case TOPUP: {
                strSubSection = "topup";
                break;
            }
        }
        // With no action the key has two parts, e.g. PAYMENT with TOPUP checks for payment_topup.
        if (action == null) {
            return permissions.contains(String.format("%s_%s", strSection, strSubSection));
        }
        String strAction = "";
        switch(action){
            case CAMERAS:{
                strAction = "cameras";
                break;
            }
            case PROFILE:{
                strAction = "profile";
                break;
            }
            case SEND_AUDIO_TO_DEVICE:{
                strAction = "send_audio_to_device";
                break;
            }
        }
        // With an action the key has three parts, e.g. SETTINGS, VIEW and CAMERAS gives
        // settings_view_cameras, so holding settings_view alone does not grant it.
        return permissions.contains(String.format("%s_%s_%s", strSection, strSubSection, strAction));
    }

    @Override
    public String toString(){
        String answer = "UserEntity:\n";
        answer += " id: " + getId() + "\n";
        answer += " group: " + getGroup() + "\n";
        answer += " email: " + getEmail() + "\n";
        answer += " name: " + getName() + "\n";
        answer += " username: " + getUsername() + "\n";
        answer += " balance: " + getBalance() + "\n";
        // Prints the list with its own toString, in square brackets, or null when permissions were
        // never set.
        answer += " permissions: " + permissions + "\n";
        return answer;
    }
}
