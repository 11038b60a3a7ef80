package com.nortetia.devsupport.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Keeps an EditText holding a non-negative decimal within INT_LENGTH integer digits, DEC_LENGTH
 * fraction digits and MAX_NUMBER, rewriting the field when input breaks these rules.
 */
public class SumTextWatcher implements TextWatcher {

    private String textBeforeChanges;

    private final int INT_LENGTH;  //разрядность целой части числа
    private final int DEC_LENGTH;  //разрядность дробной части числа
    private final BigDecimal MAX_NUMBER;   //максимально допустимое значение

    private EditText editText;

    /**
     * @param intLength - разрядность целой части числа
     * @param decLength - разрядность дробной части числа
     * @param maxNumber - максимально допустимое значение
     */
    public SumTextWatcher(int intLength, int decLength, String maxNumber, EditText editText) {

        //проверка, чтобы intLength не мог быть меньше maxNumber
        if(intLength < (maxNumber.contains(".") ? maxNumber.indexOf('.') : maxNumber.length())){
            throw new IllegalArgumentException("intLength не может быть меньше maxNumber! intLength: " + intLength +
                    " maxNumber: " + (maxNumber.contains(".") ? maxNumber.indexOf('.') : maxNumber.length()) );
        }

        //проверка чтобы при decLength == 0 maxNumber не мог содержать дробной части
        if( decLength == 0 && maxNumber.contains(".")){
            throw new IllegalArgumentException("при decLength == 0 maxNumber не может содержать дробной части! " +
                    "maxNumber: " + maxNumber);
        }

        this.INT_LENGTH = intLength;
        this.DEC_LENGTH = decLength;
        // Throws NumberFormatException if maxNumber is not a valid decimal, so the watcher is
        // never built with an unusable limit.
        this.MAX_NUMBER = new BigDecimal(maxNumber);

        this.editText = editText;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // Saved so afterTextChanged can restore the last accepted text.
        textBeforeChanges = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        //если итоговый текст пустой или его значение равно значению до изменений, то никакие изменения не нужны
        if(s.toString().trim().length() == 0 || s.toString().equals(textBeforeChanges)) return;

        // Each setText below fires this watcher again, so every rewrite must yield text that
        // passes these checks without being changed again.
        try{
            // Input such as "1.2.3", a lone "." or "-" fails to parse and lands in the catch,
            // which clears the field.
            BigDecimal value = new BigDecimal(s.toString());


            //если значение отрицательное - недопустимо
            if(value.compareTo(BigDecimal.ZERO) < 0) throw new NumberFormatException();


            String text = value + "";

            //если здесь нет точки значит число целое

            if(text.contains(".")){

                //filter "intLength" and "decLength"
                if(text.indexOf('.') > INT_LENGTH || (text.indexOf('.')+1) + DEC_LENGTH < text.length()){

                    //если число не удовлетворяет фильтрам
                    editText.setText(textBeforeChanges);
                    // Reverts to the previous text. With INT_LENGTH 3 and DEC_LENGTH 2, "12.345"
                    // is rejected because dot index 2, plus 1, plus 2 gives 5, which is less than
                    // its length 6.
                    editText.setSelection(editText.getText().length());
                    return;
                }


                //filter "maxNumber"

                if(value.compareTo(MAX_NUMBER) > 0){  //если число больше максимально возможного
                    // A value that is too large is clamped to MAX_NUMBER rather than reverted.
                    editText.setText(MAX_NUMBER + "");
                    editText.setSelection(editText.getText().length());
                    return;
                }

                // The parsed form differs from the input when it had leading zeros, e.g. "012.5"
                // is rewritten as "12.5".
                if(!s.toString().equals(text)){  //если значение было изменено
                    editText.setText(text);
                    editText.setSelection(editText.getText().length());
                }
            }
            else{

                //если целое число

                if(text.length() > INT_LENGTH || value.compareTo(MAX_NUMBER) > 0){
                    //если превысило разрядность или превысило максимально допустиое значение

                    editText.setText(MAX_NUMBER + "");
                    // For whole numbers, too many digits and too large a value both clamp to
                    // MAX_NUMBER.
                    editText.setSelection(editText.getText().length());

                }
            }


            //если число начинается с нуля и после него нет точки, то удаляет ведущие нули
            if(s.toString().startsWith("0") && !s.toString().contains(".")){
                // Strips leading zeros from whole numbers, e.g. "007" becomes "7".
                editText.setText(text);
                editText.setSelection(editText.getText().length());

            }

            //удаляет нули перед ненулевой целой частью
            else{
                // Applies when the first character is 0 and the digit before the dot is nonzero,
                // e.g. "05.3"; the cut starts at the first nonzero integer digit, giving "5.3".
                if(Character.getNumericValue(s.toString().charAt(0)) == 0 && s.toString().contains(".") &&
                        Character.getNumericValue(s.toString().charAt(s.toString().indexOf('.')-1)) > 0){
                    int indexOfLastFirstZero = -1;
                    for(int i = 0; i < s.toString().indexOf('.'); i++){
                        if(Character.getNumericValue(s.charAt(i)) > 0){
                            indexOfLastFirstZero = i;
                            break;
                        }
                    }

                    if(indexOfLastFirstZero > 0){
                        editText.setText(s.toString().substring(indexOfLastFirstZero, s.length()));
                        editText.setSelection(editText.getText().length());
                    }

                    return;

                }
            }
        }
        catch (NumberFormatException e){
            // Negative or unparsable input empties the field.
            editText.setText("");
        }
    }
}
