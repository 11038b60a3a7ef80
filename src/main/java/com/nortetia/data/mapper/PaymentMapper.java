/*
 * Maps payment responses into domain objects: the top-up tariff list, a Source with its URL and
 * confirmation data, and the bare top-up URL. Most methods go through
 * mapperCheckJsonResponseString, which runs the base status check and turns payment-specific error
 * codes into payment exceptions before any field is read. jsonStringCheckConfirm only validates,
 * throwing when the confirmation data announces a deferred discount action.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.Source;
import com.nortetia.data.exception.UndefinedErrorCodeException;
import com.nortetia.domain.entities.PaymentEntity;
import com.nortetia.domain.exception.payments.DeferredDiscountActionException;
import com.nortetia.domain.exception.payments.IncorrectAmountException;
import com.nortetia.domain.exception.payments.IncorrectDiscountIdentifierException;
import com.nortetia.domain.exception.payments.PaymentDiscountIsForbiddenException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMapper
        extends JsonMapper {

    public static PaymentEntity jsonStringToPaymentEntity(String jsonResponse)
            throws Exception {
        // Uses the base check directly, so payment-specific error codes arrive here as
        // UndefinedErrorCodeException; reading data.topup_url afterwards throws a JSONException
        // when the field is absent.
        CheckJsonResponseString(jsonResponse);
        JSONObject jsonObject = new JSONObject(jsonResponse);
        jsonObject.getJSONObject("data").getString("topup_url");

        return new PaymentEntity(0, new BigDecimal(0), 0, 0, new BigDecimal(0));
    }

    public static List<PaymentEntity> jsonStringToPaymentEntityList(String jsonResponse)
            throws Exception {
        JSONObject jsonObject = mapperCheckJsonResponseString(jsonResponse);
        List<PaymentEntity> list = new ArrayList();

        JSONArray tariffArray = jsonObject.getJSONObject("data").getJSONArray("topup_list");
        // cost_once is read once for the whole list and stored in every entity.
        int cost = jsonObject.getJSONObject("data").getInt("cost_once");
        for (int i = 0; i < tariffArray.length(); i++) {
            JSONObject tariff = tariffArray.getJSONObject(i);

            // month is converted to seconds using 30-day months: 3 months gives 3 × 2,592,000 =
            // 7,776,000.
            PaymentEntity paymentEntity = new PaymentEntity(tariff.getInt("id"), new BigDecimal(tariff.getInt("amount")), tariff.getInt("discount"), tariff.getInt("month") * 60 * 60 * 24 * 30, new BigDecimal(cost));

            list.add(paymentEntity);
        }

        return list;
    }

    public static Source jsonStringToSource(String jsonResponse)
            throws Exception {
        Source source = new Source();

        mapperCheckJsonResponseString(jsonResponse);

        JSONObject jsonObject = new JSONObject(jsonResponse);
        source.setUrl(jsonObject.getJSONObject("data").getString("topup_url"));
        // confirm_data is optional: when it is missing, or copying it fails, the error is
        // swallowed and the Source is returned with its URL and whatever entries were copied
        // before the failure.
        try {
            JSONObject confirm = jsonObject.getJSONObject("data").getJSONObject("confirm_data");
            Iterator<String> keysIterator = confirm.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                Object value = confirm.get(key);
                source.setConfirm(key, value);
            }
        } catch (Exception e) {
        }
        return source;
    }

    public static String jsonStringToPaymentUrl(String jsonResponse)
            throws Exception {
        JSONObject jsonObject = mapperCheckJsonResponseString(jsonResponse);
        return jsonObject.getJSONObject("data").getString("topup_url");
    }

    /**
     * Translates three error codes carried by UndefinedErrorCodeException into payment exceptions
     * and rethrows any other code unchanged; successful responses come back from the base check as
     * is.
     */
    public static JSONObject mapperCheckJsonResponseString(String jsonResponse)
            throws Exception {
        try {
            return CheckJsonResponseString(jsonResponse);
        } catch (UndefinedErrorCodeException exception) {
            if (exception.getErrorcode().equals("IncorrectDiscountIdentifier")) {
                throw new IncorrectDiscountIdentifierException();
            }
            if (exception.getErrorcode().equals("IncorrectAmount")) {
                throw new IncorrectAmountException();
            }
            if (exception.getErrorcode().equals("PaymentDiscountIsForbidden")) {
                // PaymentDiscountIsForbidden needs six errordata fields; if any is missing or of
                // the wrong type, the JSONException becomes a plain Exception naming the error
                // code.
                try {
                    throw new PaymentDiscountIsForbiddenException(exception.getErrordata().getInt("current_discount"), exception.getErrordata().getInt("next_discount"), exception.getErrordata().getString("current_begin_date"), exception.getErrordata().getString("next_begin_data"), exception.getErrordata().getString("current_end_date"), exception.getErrordata().getString("next_end_data"));
                } catch (JSONException e) {
                    throw new Exception("Нет необходимых errordata для ошибки " + exception.getErrorcode());
                }
            }
            throw exception;
        }
    }

    public static void jsonStringCheckConfirm(String httpBody)
            throws Exception {
        JSONObject paymentJsonObject = mapperCheckJsonResponseString(httpBody);
        if ((paymentJsonObject.has("data")) && (paymentJsonObject.getJSONObject("data").has("confirm_data"))) {
            JSONObject confirmJsonObject = paymentJsonObject.getJSONObject("data").getJSONObject("confirm_data");
            Iterator<String> iterator = confirmJsonObject.keys();

            Map<String, String> confirmMap = new HashMap();
            String key;
            while (iterator.hasNext()) {
                key = (String)iterator.next();
                // Concatenating with an empty string stores every value as text, so numbers in
                // confirm_data reach the exception as strings.
                confirmMap.put(key, confirmJsonObject.get(key) + "");
            }
            // Only a confirm_data whose type is DeferredDiscountAction throws; keys absent from
            // the map are passed as null, and a response without data or confirm_data passes
            // silently.
            if ((!confirmMap.isEmpty()) && ("DeferredDiscountAction".equals(confirmMap.get("type")))) {
                throw new DeferredDiscountActionException((String)confirmMap.get("current_discount"), (String)confirmMap.get("current_period"), (String)confirmMap.get("amount"), (String)confirmMap.get("pay_discount"), (String)confirmMap.get("start_next_date"));
            }
        }
    }
}
