/*
 * A plain mutable profile record: identity and contact strings, a group, a balance and six
 * permission booleans, each behind its own getter and setter. Setters store what they are given
 * with no check, copy or derived value, so a getter returns exactly what was last written, and
 * unset fields keep the Java defaults of 0, null and false.
 */
package presentation.model;

/**
 * Profile as the screens see it. The permission flags are resolved once from the entity by
 * UserModelMapper and are plain values here.
 */
public class UserModel {

    /**
     * A switch on getGroup() throws NullPointerException when the field is null, so callers must
     * test for null before switching on these constants.
     */
    public enum Group {OBSERVER, SUBSCRIBER}

    /**
     * Stays 0 until setId is called, so an unset id cannot be told apart from an id of 0.
     */
    private int id;
    /**
     * Stays null when the entity's group is neither OBSERVER nor SUBSCRIBER.
     */
    private Group group;
    private String email;
    private String name;
    private String username;
    /**
     * Held as a double, so amounts such as 0.1 are stored only approximately and repeated sums can
     * drift in the last digits.
     */
    private double balance;

    /**
     * All six flags start false, so a model whose setters were never called denies every
     * permission.
     */
    private boolean paymentPermission;
    private boolean viewArchivePermission;
    private boolean viewOnlinePermission;
    private boolean notifSettingsPermission;
    private boolean scheduleSettingsPermission;
    private boolean sendAudioToDevicePermission;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Any value is stored as given, negatives and NaN included; nothing here rounds or bounds the
     * balance.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    public boolean getPaymentPermission() {
        return paymentPermission;
    }

    public void setPaymentPermission(boolean paymentPermission) {
        this.paymentPermission = paymentPermission;
    }

    public boolean getViewArchivePermission() {
        return viewArchivePermission;
    }

    public void setViewArchivePermission(boolean viewArchivePermission) {
        this.viewArchivePermission = viewArchivePermission;
    }

    public boolean getViewOnlinePermission() {
        return viewOnlinePermission;
    }

    public void setViewOnlinePermission(boolean viewOnlinePermission) {
        this.viewOnlinePermission = viewOnlinePermission;
    }

    public boolean getNotifSettingsPermission() {
        return notifSettingsPermission;
    }

    public void setNotifSettingsPermission(boolean notifSettingsPermission) {
        this.notifSettingsPermission = notifSettingsPermission;
    }

    public boolean getScheduleSettingsPermission() {
        return scheduleSettingsPermission;
    }

    public void setScheduleSettingsPermission(boolean scheduleSettingsPermission) {
        this.scheduleSettingsPermission = scheduleSettingsPermission;
    }

    public boolean getSendAudioToDevicePermission() {
        return sendAudioToDevicePermission;
    }

    public void setSendAudioToDevicePermission(boolean sendAudioToDevicePermission) {
        this.sendAudioToDevicePermission = sendAudioToDevicePermission;
    }
}
