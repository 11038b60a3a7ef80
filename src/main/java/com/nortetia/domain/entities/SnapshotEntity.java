/*
 * Describes one snapshot: an optional image byte array and text, the source file, an optional
 * thumbnail file, a capture time and a Calendar date. Every constructor ends up in the
 * four-argument one, which sets date to the moment of construction in the chosen time zone. The
 * other fields are filled through setters, and toString reads the date, the zone and the file
 * paths.
 */
package com.nortetia.domain.entities;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

public class SnapshotEntity {
    private byte[] image = null;  //Изображение
    private String text = null; //Описание
    private File source;    //файл-источник
    private File thumbnail;    //Файл превью
    private long timeCapture;    //Время снятия скриншота
    private Calendar date; //Дата соответсвующая файлу скриншота

    /**
     * Resolves to the (File, TimeZone, long) constructor, so source and thumbnail are null, the
     * zone falls back to the default and timeCapture is 0.
     */
    public SnapshotEntity(){
        this(null, null, 0);
    }

    public SnapshotEntity(File _source, long _timeCapture){
        this(_source, null, _timeCapture);
    }

    public SnapshotEntity(File _source, TimeZone _timeZone){ this(_source, null, _timeZone, 0); }

    public SnapshotEntity(File _source, TimeZone _timeZone, long _timeCapture){
        this(_source, null, _timeZone, _timeCapture);
    }

    /**
     * Calendar.getInstance returns the current moment, so date records when the entity was built;
     * a null zone falls back to the JVM default zone rather than failing.
     */
    public SnapshotEntity(File _source, File _thumbnail, TimeZone _timeZone, long _timeCapture){
        date = Calendar.getInstance(_timeZone == null ? TimeZone.getDefault() : _timeZone);
        source = _source;
        thumbnail = _thumbnail;
        timeCapture = _timeCapture;
    }

    public byte[] getImage(){
        return image;
    }

    public void setImage(byte[] _image){
        this.image = _image;
    }

    public String getText(){
        return text;
    }

    public void setText(String _text){
        text = _text;
    }

    public File getSource(){
        return source;
    }

    public void setSource(File _source){
        source = _source;
    }


    public File getThumbnail(){
        return thumbnail;
    }

    public void setThumbnail(File _thumbnail){
        this.thumbnail = _thumbnail;
    }


    public Calendar getDate(){
        return date;
    }

    public void setDate(Calendar date){
        this.date = date;
    }

    public void setTimeCapture(long _timeCapture){
        timeCapture = _timeCapture;
    }

    /**
     * Requires source to be set, because its path is read without a null check; a null thumbnail
     * is handled and prints as null.
     */
    @Override
    public String toString(){
        String answer = "SnapshotEntity:\n";
        answer += " date: " + getDate().getTime() + "\n";
        answer += " text: " + text + "\n";
        answer += " timeCapture: " + timeCapture + "\n";
        answer += " timeZone: " + date.getTimeZone().getID() + "\n";
        answer += " thumbnail: " + (thumbnail == null ? "null" : thumbnail.getPath()) + "\n";
        answer += " source: " + source.getPath() + "\n";

        return answer;
    }
}
