package presentation.model;

import java.io.Serializable;

/**
 * Camera as the screens see it: channel id, name, connection flag and archive flag. Serializable,
 * because screens pass it to each other in intent extras.
 */
public class CameraModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String channelId;
    private String name;
    private boolean connect;
    private boolean isArchive;

    /**
     * Only channelId is set here; name stays null and both flags false until assigned.
     */
    public CameraModel(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setIsConnect(boolean connect) {
        this.connect = connect;
    }

    public boolean isArchive() {
        return isArchive;
    }

    public void setIsArchive(boolean isArchive) {
        this.isArchive = isArchive;
    }
}
