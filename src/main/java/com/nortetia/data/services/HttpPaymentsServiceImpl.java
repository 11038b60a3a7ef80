/*
 * Requests top-up payment URLs and the payment list from the server API. Both public GetPaymentUrl
 * overloads delegate to the private one, passing zero for whichever of tariff plan id and amount
 * is unused, and the private method leaves zero values out of the query. A confirmation check on
 * the response decides which onComplete variant the callback receives.
 */
package com.nortetia.data.services;

import com.nortetia.data.exception.InternetAccessException;
import com.nortetia.data.mapper.PaymentMapper;
import com.nortetia.data.network.HttpClient;
import com.nortetia.domain.services.PaymentsService;

import java.math.BigDecimal;

public class HttpPaymentsServiceImpl extends HttpService implements PaymentsService{

    private static HttpPaymentsServiceImpl INSTANCE;

    private HttpPaymentsServiceImpl() {
    }

    public static HttpPaymentsServiceImpl getInstance(){
        if (INSTANCE==null){ INSTANCE=new HttpPaymentsServiceImpl(); }
        return INSTANCE;
    }

    @Override
    public void GetPaymentUrl(int tariffPlanId, GetPaymentUrlCallback callback) {
        // A zero amount keeps the amount parameter out of the query, so only the plan id is sent.
        GetPaymentUrl(tariffPlanId, 0.0, callback);
    }

    @Override
    public void GetPaymentUrl(BigDecimal money, GetPaymentUrlCallback callback) {
        // A zero plan id keeps the id parameter out of the query; the BigDecimal is narrowed to a
        // double.
        GetPaymentUrl(0, money.doubleValue(), callback);
    }

    /**
     * Only positive values are appended. For example, plan 7 with money 0.0 gives
     * "payment?action=get_topup_url&id=7", and plan 0 with money 150.5 gives
     * "payment?action=get_topup_url&amount=150.5".
     */
    private void GetPaymentUrl(int tariffPlanId, double money, GetPaymentUrlCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }

            StringBuilder get = new StringBuilder();
            get.append("payment?action=get_topup_url");
            if (tariffPlanId>0){
                get.append("&id="+tariffPlanId);
            }
            if (money>0){
                // %s formats the boxed Double through its toString, so an amount of 100 is sent as
                // "100.0".
                get.append(String.format("&amount=%s", money));
            }

            String jsonString = HttpClient.createGET(getApiUrl(get.toString())).requestSyncStringCall();
            String paymentUrl = PaymentMapper.jsonStringToPaymentUrl(jsonString);
            // The URL is extracted before the confirmation check, so a failed check does not
            // discard it; the callback receives the URL together with the exception through the
            // two-argument onComplete rather than through onError.
            try {
                PaymentMapper.jsonStringCheckConfirm(jsonString);
                callback.onComplete(paymentUrl);
            }catch (Exception e){
                callback.onComplete(paymentUrl, e);
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void GetPaymentList(GetPaymentListCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String get = "payment?action=get_topup_list";
            String jsonString = HttpClient.createGET(getApiUrl(get)).requestSyncStringCall();
            callback.onComplete(PaymentMapper.jsonStringToPaymentEntityList(jsonString));
        } catch (Exception e) {
            callback.onError(e);
        }
    }

}
