package com.nortetia.domain.services;

import com.nortetia.domain.entities.PaymentEntity;

import java.math.BigDecimal;
import java.util.List;

/**
 * Класс-интерфейс для взаимодействия с платежной системой.
 */
public interface PaymentsService {
    // === интерфейсы ================================================================================================ //

    /**
     * Обратный вызов получения списка платежей.
     */
    public interface GetPaymentListCallback {

        /**
         * Событие, вызываемое в случае успешного получения списка платежей.
         *
         * @param payment список платежей
         */
        void onComplete(List<PaymentEntity> payment);

        /**
         * Событие, вызываемое при ошибке.
         *
         * @param exception исключение
         */
        void onError(Exception exception);
    }

    /**
     * Обратный вызов получения ссылки на платежную страницу.
     */
    public interface GetPaymentUrlCallback {

        /**
         * Событие, вызываемое в случае достижения ссылки.
         *
         * @param url ссылка
         */
        void onComplete(String url);
        /**
         * A second onComplete overload that receives a URL and an exception together. Every
         * implementer must supply this method, the one-argument onComplete and onError.
         */
        void onComplete(String url, Exception exception);

        /**
         * Событие, вызываемое при ошибке.
         *
         * @param exception исключение
         */
        void onError(Exception exception);
    }

    // === публичные методы ========================================================================================== //

    /**
     * Метод, для получения списка платежей с сервера.
     *
     * @param callback обратный вызов получения списка платежей
     */
    abstract void GetPaymentList(GetPaymentListCallback callback);

    /**
     * Метод, для получения ссылки на платежную форму.
     *
     * @param callback обратный вызов получения ссылки на платежную форму
     */
    abstract void GetPaymentUrl(BigDecimal amount, GetPaymentUrlCallback callback);

    /**
     * Метод, для получения ссылки на платежную форму.
     *
     * @param callback обратный вызов получения ссылки на платежную форму
     */
    abstract void GetPaymentUrl(int tariffPlanId, GetPaymentUrlCallback callback);
}
