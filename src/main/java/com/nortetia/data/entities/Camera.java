package com.nortetia.data.entities;

/**
 * Камера
 */
public class Camera {
    /// Идентификатор
    private String channelId;
    /// Имя
    private String name;
    /// Архив
    private boolean isArchive;
    /// Устройство да/нет
    private boolean connect;
    /// Адрес стрима от медиасервера
    private String streamUrlMediaserver;
    /// Адрес стрима от камеры
    private String streamUrlCamera;
    /// Айпи адрес камеры
    private String ip;
    /// Тип ошибки
    private String streamErrorType;
    /// Модель
    private String model;

    /**
     * Only the channel id is set; name, model and URLs stay null, both flags false.
     */
    public Camera(String channelId) {
        this.channelId = channelId;
    }

    /**
     * @param channelID  Идентификатор
     * @param name    Имя
     * @param model   Модель
     */
    public Camera(String channelID, String name, String model) {
        // model is set only here and has no setter, so it stays null with the one-argument
        // constructor.
        this.channelId = channelID;
        this.name = name;
        this.model = model;
    }

    /**
     * Идентификатор канала
     *
     * @return
     */
    public String getChannelId() {
        // channelId has no setter; it is fixed at construction.
        return this.channelId;
    }

    /**
     * Устройство да/нет
     *
     * @return true- да
     */
    public boolean isConnect() {
        // Stays false until setIsConnect is called.
        return this.connect;
    }

    /**
     * Установить флаг соединения
     * @param connect
     */
    public void setIsConnect(boolean connect) {
        this.connect = connect;
    }

    /**
     * Имя камеры
     *
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * Установка имени
     *
     * @param name Имя
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Признак архивирования
     *
     * @return Признак архивирования
     */
    public boolean isArchive() {
        // Defaults to false until setIsArchive is called.
        return this.isArchive;
    }

    /**
     * Установка признака архивирования
     *
     * @param isArchive
     */
    public void setIsArchive(boolean isArchive) {
        this.isArchive = isArchive;
    }

    /**
     * Установка адреса медиасервера
     *
     * @param streamUrlMediaserver Адрес медиасервера
     */
    public void setStreamUrlMediaserver(String streamUrlMediaserver) {
        this.streamUrlMediaserver = streamUrlMediaserver;
    }

    /**
     * Получить адрес медиасервера
     *
     * @return Адрес медиасервера
     */
    public String getStreamUrlMediaserver() {
        return this.streamUrlMediaserver;
    }

    /**
     * Установка адреса камеры
     *
     * @param streamUrlCamera Адрес камеры
     */
    public void setStreamUrlCamera(String streamUrlCamera) {
        this.streamUrlCamera = streamUrlCamera;
    }

    /**
     * Получить адрес камеры
     *
     * @return Адрес камеры
     */
    public String getStreamUrlCamera() {
        return this.streamUrlCamera;
    }

    /**
     * Установка ip-адреса
     *
     * @param ip IP-адрес
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Получить IP-адрес
     *
     * @return IP-адрес
     */
    public String getIp() {
        return ip;
    }

    /**
     * Установка типа ошибки
     *
     * @param streamErrorType
     */
    public void setStreamErrorType(String streamErrorType) {
        this.streamErrorType = streamErrorType;
    }

    /**
     * Получить тип ошибки
     *
     * @return Тип ошибки
     */
    public String getStreamErrorType() {
        return this.streamErrorType;
    }

    /**
     * Модель
     * @return Модель
     */
    public String getModel() {
        // Null unless the three-argument constructor was used.
        return this.model;
    }

    @Override
    public String toString() {
        // Multi-line dump for logs; isArchive and connect are not included, and null fields print
        // as "null".
        return "Camera:" + "\n model: " + this.model + "\n name: " + this.name + "\n channel_id: " + this.channelId + "\n streamErrorType: " + this.streamErrorType + "\n streamUrlMediaserver: " + this.streamUrlMediaserver + "\n streamUrlCamera: " + this.streamUrlCamera + "\n ip: " + this.ip + "\n";
    }


}
