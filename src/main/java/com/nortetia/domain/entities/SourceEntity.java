/*
 * Describes a playback source that holds a camera stream URL, a media-server stream URL, a stream
 * error type and an archive URL. The type, set after construction, picks which URL getUrl returns.
 * toString and equals both go through that selection.
 */
package com.nortetia.domain.entities;

public class SourceEntity {
    //типы источников проигрывания
    public enum Type{
        ONLINE_FROM_MEDIASERVER,
        ONLINE_FROM_CAMERA,
        ARCHIVE
    }

    private Type type;
    private String url;

    private String streamUrlCamera;   //rtsp url с камеры
    private String streamUrlMediaserver;  //rtsp url с мс
    private String streamErrorType;  //тип ошибки получения rtsp url

    public SourceEntity(String streamUrlCamera, String streamUrlMediaserver, String streamErrorType){
        this.streamUrlCamera = streamUrlCamera;
        this.streamUrlMediaserver = streamUrlMediaserver;
        this.streamErrorType = streamErrorType;
    }

    /**
     * Returns null while type is unset, because the constructor does not set it; the url field is
     * returned only for ARCHIVE, e.g. ONLINE_FROM_CAMERA returns streamUrlCamera.
     */
    public String getUrl() {
        if(type == Type.ONLINE_FROM_CAMERA){
            return streamUrlCamera;
        }

        if(type == Type.ONLINE_FROM_MEDIASERVER){
            return streamUrlMediaserver;
        }

        if(type == Type.ARCHIVE){
            return url;
        }

        return null;
    }

    public void setUrl(String url){ this.url = url; }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getStreamErrorType(){ return streamErrorType; }

    public String getStreamUrlCamera(){
        return streamUrlCamera;
    }

    public String getStreamUrlMediaserver(){
        return streamUrlMediaserver;
    }

    @Override
    public String toString(){
        String answer = "Source:";
        answer += "\n type: " + type;
        answer += "\n url: " + getUrl();
        answer += "\n streamUrlCamera: " + streamUrlCamera;
        answer += "\n streamUrlMediaserver: " + streamUrlMediaserver;
        answer += "\n streamErrorType: " + streamErrorType;
        return answer;
    }

    /**
     * This is an overload, not Object.equals, so it is used only when the argument's static type
     * is SourceEntity. It compares the URLs each side picks by its own type, so a camera source
     * and an archive source with the same URL match. It throws NullPointerException when the
     * argument's selected URL is null.
     */
    public boolean equals(SourceEntity source){
        return source.getUrl().equals(getUrl());
    }
}
