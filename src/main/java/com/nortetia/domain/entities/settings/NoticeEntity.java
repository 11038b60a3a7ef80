/*
 * Base for notification settings. A NoticeValue records, per delivery channel, whether it is
 * unsupported, on or off, plus one SMS cost, and subclasses change their NoticeValue fields only
 * through setValue and setCost.
 */
package com.nortetia.domain.entities.settings;

public abstract class NoticeEntity {

    public enum Type{
        EMAIL, SMS, PUSH
    }

    public enum Value{
        NOTSUPPORTED, ON, OFF
    }

    /**
     * Inner rather than static, so creating one needs an enclosing NoticeEntity instance, which is
     * why subclasses build them in their own constructors.
     */
    public class NoticeValue{
        public Value email;
        public Value sms;
        public Value push;
        public double sms_cost;

        public NoticeValue(){
            email = Value.NOTSUPPORTED;
            sms = Value.NOTSUPPORTED;
            push = Value.NOTSUPPORTED;
        }

        public NoticeValue(NoticeValue origin){
            email = origin.email;
            sms = origin.sms;
            push = origin.push;
            sms_cost = origin.sms_cost;
        }

        @Override
        public String toString(){
            return "email = "+email+
                    " sms = "+sms+
                    " push = "+push+
                    " sms_cost = "+sms_cost;
        }
    }

    /**
     * Moves a channel from NOTSUPPORTED to ON or OFF, and no call here leads back to NOTSUPPORTED;
     * the object is edited in place and returned as is.
     */
    protected NoticeValue setValue(Type type, boolean flag, NoticeValue noticeValue){
        if (type == Type.EMAIL){
            noticeValue.email = flag ? Value.ON : Value.OFF;
        } else if (type == Type.SMS){
            noticeValue.sms = flag ? Value.ON : Value.OFF;
        } else if (type == Type.PUSH){
            noticeValue.push = flag ? Value.ON : Value.OFF;
        }
        return noticeValue;
    }

    /**
     * Only Type.SMS passes, and only once email and sms are both set to ON or OFF; any other case
     * throws before sms_cost changes, and sms_cost stays 0.0 until then.
     */
    protected NoticeValue setCost(Type type, double cost, NoticeValue noticeValue){
        if (type == Type.EMAIL ||
                noticeValue.email == Value.NOTSUPPORTED||
                noticeValue.sms == Value.NOTSUPPORTED||
                type == Type.PUSH){
            throw new UnsupportedOperationException();
        }
        noticeValue.sms_cost = cost;
        return noticeValue;
    }

}
