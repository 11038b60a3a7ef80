/*
 * Copies data-layer stream objects into domain entities: a snapshot's image and text, or a stream
 * source built from either a camera's three stream fields or a resolved source.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.Camera;
import com.nortetia.data.entities.Snapshot;
import com.nortetia.data.entities.Source;
import com.nortetia.domain.entities.SnapshotEntity;
import com.nortetia.domain.entities.SourceEntity;

@Deprecated
public class StreamDataMapper {

    public SnapshotEntity transformSnapshotEntity(Snapshot snapshot) {
        SnapshotEntity snapshotEntity = new SnapshotEntity();
        snapshotEntity.setImage(snapshot.getImage());
        snapshotEntity.setText(snapshot.getText());
        return snapshotEntity;
    }

    public static SourceEntity cameraToSourceEntity(Camera camera) {
       return new SourceEntity(camera.getStreamUrlCamera(), camera.getStreamUrlMediaserver(), camera.getStreamErrorType());
    }

    public static SourceEntity sourceToSourceEntity(Source source) {
        // Both URL arguments receive the text "null"; only the resolved url and the error are
        // carried over from the source.
        SourceEntity sourceEntity = new SourceEntity("null", "null", source.getError());
        sourceEntity.setUrl(source.getUrl());
        return sourceEntity;
    }

}
