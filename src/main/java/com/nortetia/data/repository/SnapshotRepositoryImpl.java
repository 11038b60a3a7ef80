/*
 * Saves the latest snapshot of each camera as a JPEG plus a thumbnail in internal storage, and
 * finds it again by file name. The image name encodes the channel id, the capture time in epoch
 * milliseconds and the raw time-zone offset. This lets GetLastSnapshot rebuild the date without
 * any other record. Clear removes the snapshot folder from both internal and cache storage.
 */
package com.nortetia.data.repository;

import com.nortetia.data.storage.FileManager;
import com.nortetia.data.tools.ToolsDateTime;
import com.nortetia.data.tools.ToolsImage;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.exception.cameras.SnapshotNotFoundException;
import com.nortetia.domain.repository.SnapshotRepository;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnapshotRepositoryImpl implements SnapshotRepository {
    private static SnapshotRepositoryImpl INSTANCE = null;
    /**
     * Static and replaced on every getInstance call, so the most recently passed FileManager
     * serves the single instance.
     */
    private static FileManager fileManager;

    /**
     * Folder for the latest snapshot of each camera, nested in DIR_SNAPSHOTS, which Clear deletes.
     */
    private static final String DIR_SNAPSHOTS_LAST = String.format("snapshots/last");
    private static final String DIR_SNAPSHOTS = String.format("snapshots");

    private SnapshotRepositoryImpl() {

    }

    public static SnapshotRepositoryImpl getInstance(FileManager fileManager) {
        SnapshotRepositoryImpl.fileManager = fileManager;

        if (SnapshotRepositoryImpl.INSTANCE == null) {
            SnapshotRepositoryImpl.INSTANCE = new SnapshotRepositoryImpl();
        }

        return SnapshotRepositoryImpl.INSTANCE;
    }

    @Override
    public void PutLastSnapshot(CameraEntity camera, SnapshotEntity snapshot, final PutLastSnapshotCallback callback) {
        File thumbnailFile;
        File imageFile;

        try {
            FileManager.Storage storage = fileManager.internal();

            // Failures here are ignored so that a missing earlier file does not stop the new
            // write.
            try {
                storage.deleteFile(DIR_SNAPSHOTS_LAST, camera.getChannelId());
            } catch (Exception ignored) {
            }

            // Example: channel "cam1", time 5000 ms and offset 10800000 ms give
            // "cam1_5000_10800000.jpg". A negative offset keeps its minus sign, which the lookup
            // pattern accepts.
            String lastSnapshotFileName = String.format("%s_%d_%d.jpg",
                    camera.getChannelId(),
                    snapshot.getDate().getTimeInMillis(),
                    snapshot.getDate().getTimeZone().getRawOffset());

            imageFile = storage.writeFile(DIR_SNAPSHOTS_LAST, lastSnapshotFileName, snapshot.getSource());

            byte[] thumbnail = ToolsImage.createThumbnail(imageFile, 300, 0);

            String lastSnapshotThumbnailFileName = String.format("%s_thumbnail.jpg",
                    camera.getChannelId());
            // The thumbnail name has no time part, so each camera has one fixed thumbnail name.
            thumbnailFile = storage.writeFile(DIR_SNAPSHOTS_LAST, lastSnapshotThumbnailFileName, thumbnail);

            // Updates the entity in place to point at the stored files before passing it back.
            snapshot.setSource(imageFile);
            snapshot.setThumbnail(thumbnailFile);

            callback.onComplete(snapshot);
        } catch (Exception e) {
            // Any failure, including thumbnail creation, goes to onError, and an image already
            // written is left on disk.
            callback.onError(e);
        }
    }

    @Override
    public void GetLastSnapshot(CameraEntity camera, final GetLastSnapshotCallback callback) {
        try {
            // Start time of the lookup, whose duration is reported as timeCapture.
            long timeStart = System.currentTimeMillis();

            List<File> files = fileManager.internal().readDir(DIR_SNAPSHOTS_LAST);

            File imageFile = null;
            File imageThumbnailFile = null;
            long imageTimestamp = 0;
            int imageTimeOffset = 0;

            // Stops once both files are found; if several images match, the first in readDir order
            // wins.
            for (File item : files) {
                if (imageFile != null && imageThumbnailFile != null) {
                    break;
                }

                if (imageFile == null) {
                    //Поиск снимка
                    Pattern regex = Pattern.compile("^" + camera.getChannelId() + "_(\\d+)_(-?\\d+)\\.jpg$");
                    Matcher matcher = regex.matcher(item.getName());
                    boolean isImage = matcher.matches();
                    if (isImage) {
                        imageFile = item;

                        imageTimestamp = Long.parseLong(matcher.group(1));
                        imageTimeOffset = Integer.parseInt(matcher.group(2));

                        // Skips the thumbnail test, since a file matched as the image cannot also
                        // be the thumbnail.
                        continue;
                    }
                }

                if (imageThumbnailFile == null) {
                    //Поиск превью
                    Pattern regex = Pattern.compile("^" + camera.getChannelId() + "_thumbnail\\.jpg$");
                    Matcher matcher = regex.matcher(item.getName());
                    boolean isImage = matcher.matches();
                    if (isImage) {
                        imageThumbnailFile = item;
                    }
                }
            }

            // Only the image is required; a missing thumbnail leaves it null in the result.
            if (imageFile == null) {
                throw new SnapshotNotFoundException();
            }

            // Rebuilds a zone from the raw offset so the calendar shows the time of the capture
            // zone; for example, 10800000 ms is UTC+3.
            SimpleTimeZone timeZone = new SimpleTimeZone(imageTimeOffset, ToolsDateTime.rawOffsetToTimeZoneID(imageTimeOffset));

            SnapshotEntity snapshot = new SnapshotEntity();

            Calendar dateCalendar = Calendar.getInstance(timeZone);
            dateCalendar.setTime(new Date(imageTimestamp));
            snapshot.setDate(dateCalendar);
            snapshot.setSource(imageFile);
            snapshot.setThumbnail(imageThumbnailFile);

            // Elapsed milliseconds of this directory scan, stored as the capture time.
            long time = System.currentTimeMillis() - timeStart;
            snapshot.setTimeCapture(time);

            callback.onComplete(snapshot);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void Clear() {
        try {
            // Each storage is cleared on its own, so a failure in one does not skip the other.
            fileManager.internal().deleteDir(DIR_SNAPSHOTS);
        } catch (Exception ignored) {
        }
        try {
            fileManager.cache().deleteDir(DIR_SNAPSHOTS);
        } catch (Exception ignored) {
        }
    }
}
