package com.nortetia.data.entities;

import java.util.HashMap;

/**
 * Источник воспроизведения / адрес оплаты
 */
public class Source {
    /// Адрес
    private String url;
    /// Тип ошибки
    private String error;
    /// Данные подтверждения (confirm_data), значения с их типами из JSON
    private HashMap<String, Object> confirm = new HashMap<>();

    public Source() {
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void setConfirm(String key, Object value) {
        this.confirm.put(key, value);
    }
}
