/*
 * Holds one payment option: an operation ID, the discounted amount, a one-time amount, a duration,
 * a whole-number discount percent and a start date. getAmountWithotDiscount works out the
 * undiscounted amount from amountWithDiscount and discount on every call. toString relies on that
 * calculation, so it has the same preconditions.
 */
package com.nortetia.domain.entities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public class PaymentEntity {
    /**
     * The fields have package access, so classes in this package can read and write them directly
     * without going through the setters.
     */
    int id;    //ID платежной операции
    BigDecimal amountWithotDiscount;    //Сумма без скидки
    BigDecimal amountWithDiscount;    //Сумма со скидкой
    BigDecimal amountOnce;    //Сумма разовой оплаты
    int duration;    //Длительность оплаты
    int discount;    //Скидка
    Calendar startOperationDate;    //Дата и время начала действия операции

    /**
     * Leaves amountOnce and startOperationDate null, so getAmountWithotDiscount and toString throw
     * until amountWithDiscount and amountOnce are set.
     */
    public PaymentEntity(int id){
        this.id = id;

        amountWithotDiscount = null;
        amountWithDiscount = null;

        discount = 0;
        duration = 0;
    }

    /**
     * Discount is a whole percent, e.g. 10 means the amount passed in is 90 percent of the full
     * price; startOperationDate stays null until its setter runs.
     */
    public PaymentEntity(int id, BigDecimal amountWithDiscount,
                         int discount, int duration, BigDecimal amountOnce){
        this.id = id;

        amountWithotDiscount = null;
        this.amountWithDiscount = amountWithDiscount;

        this.discount = discount;

        this.duration = duration;

        this.amountOnce = amountOnce;
    }

    /**
     * Leaves every field at its Java default: id, discount and duration are 0, and the amounts and
     * the date are null.
     */
    public PaymentEntity(){

    }

    public int getId(){
        return id;
    }

    public BigDecimal getAmountWithotDiscount(){
        // The factor is exact, e.g. discount 5 gives 0.95, so 855 becomes 900. The
        // result keeps the scale of amountWithDiscount and rounds up. Discount 100 gives a zero
        // divisor, which throws ArithmeticException, and a null amountWithDiscount throws
        // NullPointerException.
        BigDecimal discountPercents = BigDecimal.valueOf(100 - getDiscount(), 2);

        return getAmountWithDiscount().divide(discountPercents,RoundingMode.CEILING);
    }

    public BigDecimal getAmountWithDiscount(){
        return amountWithDiscount;
    }

    //Сумма разовой оплаты
    public BigDecimal getAmountOnce(){ return amountOnce; }

    public int getDuration(){
        return duration;
    }

    public int getDiscount(){
        return discount;
    }

    public Calendar getStartOperationDate(){
        return startOperationDate;
    }


    public void setAmountWithotDiscount(BigDecimal amountWithotDiscount){
        this.amountWithotDiscount = amountWithotDiscount;
    }

    public void setAmountWithDiscount(BigDecimal amountWithDiscount){
        this.amountWithDiscount = amountWithDiscount;
    }

    public void setAmountOnce(BigDecimal amountOnce){
        this.amountOnce = amountOnce;
    }


    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setStartOperationDate(Calendar startOperationDate){
        this.startOperationDate = startOperationDate;
    }

    public void setDiscount(int discount){
        this.discount = discount;
    }

    /**
     * Each amount goes through intValue, which drops the fraction, so 899.99 prints as 899.
     * amountOnce and amountWithDiscount must be non-null and discount below 100, or the string
     * cannot be built and the call throws.
     */
    @Override
    public String toString(){
        return String.format( "PaymentEntity:\n id: %d\n amountOnce: %d\n amountWithDiscount: %d\n" +
                            " amountWithotDiscount: %d\n discount=: %d\n duration: %d\n\n",
                            getId(), getAmountOnce().intValue(), getAmountWithDiscount().intValue(),
                            getAmountWithotDiscount().intValue(), getDiscount(), getDuration());
    }
}
