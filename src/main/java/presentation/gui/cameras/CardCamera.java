/*
 * One list row for a camera, drawn into an ItemWithImage view. It keeps the latest snapshot and a
 * progress-bar flag. Presenter results arrive through onSnapshotLoaded and onSnapshotError, which
 * do nothing unless the channel id matches the card's tag; a match calls update to redraw. On
 * first bind the card asks for snapshots through onBind. While the progress bar shows, a 10-second
 * main-thread timer hides it. Thumbnails are decoded off the main thread at a fixed size and set
 * back on the main thread.
 */
package presentation.gui.cameras;

import android.graphics.Bitmap;
import android.view.View;

import com.nortetia.R;
import com.nortetia.devsupport.Subscription;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsDpPx;
import com.nortetia.devsupport.tools.ToolsResources;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.domain.entities.SnapshotEntity;

import java.io.File;
import java.io.IOException;

import presentation.gui.custom_views.ItemWithImage;
import presentation.gui.custom_views.view_manager.Card;
import presentation.helpers.ToolsImage;
import presentation.model.CameraModel;

public class CardCamera extends Card {

    private boolean bottomLineVisible = false;
    private CameraModel camera;
    private SnapshotEntity snapshot;
    private boolean progressBarVisible = true;
    private Callback1<CameraModel> onClick;
    private Callback1<CameraModel> onBind;
    private Subscription cleanProgressBarSubscription;
    /**
     * Decode size is 96×56 dp converted to pixels, plus one pixel in each direction.
     */
    private final int IMAGE_WIDTH = ToolsDpPx.dpToPx(96) + 1;
    private final int IMAGE_HEIGHT = ToolsDpPx.dpToPx(56) + 1;
    public boolean isMovedToTop;

    /**
     * Milliseconds before a still-visible progress bar is hidden.
     */
    private final int PROGRESS_BAR_TIMEOUT = 10000;

    /**
     * Ensures onBind fires only once per card, even though bindView runs again on every update and
     * whenever a row is reused.
     */
    private boolean snapshotRequested;

    public CardCamera(CameraModel camera, Callback1<CameraModel> onClick, Callback1<CameraModel> onBind) {
        this.camera = camera;
        this.onClick = onClick;
        this.onBind = onBind;
        // The channel id serves as the tag. It filters results sent to every card and tells
        // whether a reused view still belongs to this card.
        this.tag = camera.getChannelId();
    }

    @Override
    public void bindView(View view) {
        // Each bind while the bar is visible restarts the 10-second timer from zero.
        if(progressBarVisible){
            startCleanProgressBarTask();
        }
        view.setOnClickListener(item->{
            if(onClick != null){
                onClick.callback(camera);
            }
        });
        ItemWithImage itemWithImage = (ItemWithImage) view;
        itemWithImage.setArrowIcon(R.drawable.ic_arrow_right_black);
        itemWithImage.setBottomLineMargins(ToolsDpPx.dpToPx(16), 0 , 0, 0);
        itemWithImage.setBackgroundColorMainImage(ToolsResources.getColor(R.color.color_notifications_screen_background));
        if(isSelected()){
            view.setBackgroundColor(ToolsResources.getColor(R.color.custom_item_selected));
        } else {
            view.setBackgroundColor(ToolsResources.getColor(R.color.color_item_with_image_background));
        }
        itemWithImage.setBottomLineVisible(bottomLineVisible);
        itemWithImage.setProgressBarWithAlphaVisibility(progressBarVisible);
        itemWithImage.setTitle(camera.getName());
        itemWithImage.setTag(tag);
        // Shows the placeholder logo until a snapshot with a thumbnail exists. A decode that ends
        // after the row was bound to another camera is dropped.
        if(snapshot != null && snapshot.getThumbnail() != null){
            getBitmap(bitmap -> { if(tag.equals(itemWithImage.getTag())) itemWithImage.setImage(bitmap); });
        } else {
            itemWithImage.setImage(R.drawable.ic_logo_start);
        }
        if(!snapshotRequested){
            snapshotRequested = true;
            onBind.callback(camera);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.card_camera;
    }


    /**
     * Picasso's blocking get() runs on a worker thread, decoding RGB_565 at the fixed size. The
     * callback is posted to the main thread. On an IOException the trace is only printed and the
     * callback is never called, so the row keeps its current image.
     */
    private void getBitmap(Callback1<Bitmap> bitmapCallback){
        final File imageFile = snapshot.getThumbnail();
        if(imageFile == null){
            return;
        }
        ToolsThreads.thread(()->{
            try {
                Bitmap bitmap = ToolsImage.picasso().load(imageFile).config(Bitmap.Config.RGB_565).noFade().noPlaceholder().resize(IMAGE_WIDTH, IMAGE_HEIGHT).get();
                ToolsThreads.main(()-> bitmapCallback.callback(bitmap));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A cached last snapshot keeps the progress bar up; a fresh one hides it. Either way the
     * camera is marked connected and the row is redrawn.
     */
    public void onSnapshotLoaded(SnapshotEntity snapshot, CameraModel camera, boolean isLastSnapshot){
        if(!tag.equals(camera.getChannelId())){
            return;
        }
        this.snapshot = snapshot;
        progressBarVisible = isLastSnapshot;
        getCamera().setIsConnect(true);
        update();
    }

    /**
     * A fatal error drops the snapshot, so the next bind shows the placeholder logo; a non-fatal
     * error keeps the last image. Returns whether the error was meant for this card.
     */
    public boolean onSnapshotError(CameraModel camera, boolean isFatal) {
        if(!tag.equals(camera.getChannelId())){
            return false;
        }
        progressBarVisible = false;
        if(isFatal){
            snapshot = null;
        }
        update();
        isMovedToTop = false;
        getCamera().setIsConnect(false);
        return true;
    }

    private void startCleanProgressBarTask(){
        stopCleanProgressBarTask();
        // The callback checks that the subscription is still active, so a timer cancelled by a
        // later bind does not hide the bar.
        cleanProgressBarSubscription = ToolsThreads.timerMain(PROGRESS_BAR_TIMEOUT, false, subscription -> {
            if(!subscription.isSubscribed()){
                return;
            }
            progressBarVisible = false;
            update();
        });
    }

    private void stopCleanProgressBarTask(){
        if(cleanProgressBarSubscription != null){
            cleanProgressBarSubscription.unsubscribe();
        }
    }

    public void setBottomLineVisible(boolean bottomLineVisible) {
        this.bottomLineVisible = bottomLineVisible;
        update();
    }



    public CameraModel getCamera() {
        return camera;
    }


}
