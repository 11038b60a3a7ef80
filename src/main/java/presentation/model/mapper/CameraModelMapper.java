/*
 * Copies camera data between the domain CameraEntity and the presentation CameraModel in both
 * directions, one field at a time. The channel id goes through the constructor, and the name,
 * connection flag and archive flag go through setters. The list method converts each element with
 * the single-entity method, so all conversions share one field mapping.
 */
package presentation.model.mapper;

import com.nortetia.domain.entities.CameraEntity;

import java.util.ArrayList;
import java.util.List;

import presentation.model.CameraModel;

public class CameraModelMapper {

    public CameraModel transformCameraEntity(CameraEntity cameraEntity) {
        CameraModel cameraModel = new CameraModel(cameraEntity.getChannelId());
        cameraModel.setName(cameraEntity.getName());
        cameraModel.setIsConnect(cameraEntity.isConnect());
        cameraModel.setIsArchive(cameraEntity.isArchive());

        return cameraModel;
    }

    public CameraEntity transformCameraModel(CameraModel cameraModel) {
        CameraEntity cameraEntity = new CameraEntity(cameraModel.getChannelId());
        cameraEntity.setName(cameraModel.getName());
        cameraEntity.setIsConnect(cameraModel.isConnect());
        cameraEntity.setIsArchive(cameraModel.isArchive());

        return cameraEntity;
    }

    /**
     * Returns a new ArrayList in the input's order. An empty input gives an empty list, and a null
     * input throws when size() is called.
     */
    public List<CameraModel> transformCameraEntityList(List<CameraEntity> cameraEntityList) {
        List<CameraModel> cameraList = new ArrayList<>();
        for (int i = 0; i < cameraEntityList.size(); i++) {
            cameraList.add(transformCameraEntity(cameraEntityList.get(i)));
        }
        return cameraList;
    }

}
