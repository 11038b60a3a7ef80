/*
 * Holds a user profile as plain mutable fields with a getter and setter for each; nothing is
 * validated, converted or derived here.
 */
package com.nortetia.data.entities;

/**
 * Профиль пользователя
 */
public class User {

    /**
     * Only these two groups exist, so any other group name from outside cannot be mapped to a
     * value and leaves the field null.
     */
    public enum Group {SUBSCRIBER, OBSERVER}

    /// Идентификатор
    private int id;
    /// Группа, null если group_name неизвестен
    private Group group;
    private String email;
    private String name;
    private String username;
    /// Баланс
    private double balance;

    /**
     * The no-argument constructor leaves id at 0, balance at 0.0 and every reference field null
     * until its setter is called.
     */
    public User() {
    }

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
}
