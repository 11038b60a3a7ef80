/*
 * Keeps the notification settings for one camera as three separate NoticeValue objects: connection
 * events, image-based motion detection and PIR motion detection. Each setter hands its object to
 * the inherited setValue or setCost, which change it in place. The getters return those same live
 * objects, so edits through them reach this entity. The copy constructor builds fresh NoticeValue
 * copies, so later edits on the copy leave the origin untouched.
 */
package com.nortetia.domain.entities.settings;

public class NoticeCameraEntity extends NoticeEntity {

    private NoticeValue cameraConnect;

    private NoticeValue motionDetectorImage;

    private NoticeValue motionDetectorPir;

    public NoticeCameraEntity(){
        cameraConnect = new NoticeValue();
        motionDetectorImage = new NoticeValue();
        motionDetectorPir = new NoticeValue();
    }

    /**
     * Each copy is an inner NoticeValue bound to this new entity and carries over all three
     * channel states and sms_cost.
     */
    public NoticeCameraEntity(NoticeCameraEntity origin){
        cameraConnect = new NoticeValue(origin.cameraConnect);
        motionDetectorImage = new NoticeValue(origin.motionDetectorImage);
        motionDetectorPir = new NoticeValue(origin.motionDetectorPir);
    }

    public void setCameraConnect(Type type, boolean flag){
        cameraConnect = setValue(type,flag,cameraConnect);
    }
    /**
     * Only Type.SMS gets through, and only after setCameraConnect has set both email and sms; on a
     * fresh entity this throws UnsupportedOperationException because both are still NOTSUPPORTED.
     */
    public void setCameraConnectCost(Type type, double cost){
        cameraConnect = setCost(type,cost,cameraConnect);
    }

    public void setMotionDetectorImage(Type type, boolean flag){
        motionDetectorImage = setValue(type,flag,motionDetectorImage);
    }

    public void setMotionDetectorImageCost(Type type, double cost){
        motionDetectorImage = setCost(type,cost,motionDetectorImage);
    }

    public void setMotionDetectorPir(Type type, boolean flag){
        motionDetectorPir = setValue(type,flag,motionDetectorPir);
    }

    public void setMotionDetectorPirCost(Type type, double cost){
        motionDetectorPir = setCost(type,cost,motionDetectorPir);
    }

    public NoticeValue getCameraConnect() {
        return cameraConnect;
    }

    public NoticeValue getMotionDetectorImage() {
        return motionDetectorImage;
    }

    public NoticeValue getMotionDetectorPir() {
        return motionDetectorPir;
    }

    @Override
    public String toString() {
        return "NoticeCameraEntity:\n"+
                " cameraConnect: "+cameraConnect+"\n"+
                " motionDetectorImage: "+motionDetectorImage+"\n"+
                " motionDetectorPir: "+motionDetectorPir+"\n\n";
    }

}
