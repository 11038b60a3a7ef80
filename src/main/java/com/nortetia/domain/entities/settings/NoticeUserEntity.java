/*
 * Holds a single balance notification setting on the base NoticeValue methods; the copy
 * constructor copies it into a fresh NoticeValue, and setBalanceCost works only for SMS after
 * setBalance has set both email and sms.
 */
package com.nortetia.domain.entities.settings;

public class NoticeUserEntity extends NoticeEntity {
    
    private NoticeValue balance;

    public NoticeUserEntity(){
        balance = new NoticeValue();
    }

    public NoticeUserEntity(NoticeUserEntity origin){
        balance = new NoticeValue(origin.balance);
    }

    public void setBalance(Type type, boolean flag){
        balance = setValue(type,flag,balance);
    }

    public void setBalanceCost(Type type, double cost){
        balance = setCost(type,cost,balance);
    }

    public NoticeValue getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "NoticeUserEntity:\n"+
                " balance: "+balance+"\n\n";
    }

}
