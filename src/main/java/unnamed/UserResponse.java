package unnamed;

/**
 * Data of the app-update reply: the new app version and where to download it. An empty userId
 * means there is no update.
 */
public class UserResponse {
    public String userId;
    public boolean success;
    public String version;
    public String description;
    public String downloadUrl;
    /**
     * 1: the update is forced, 0: it may be skipped.
     */
    public int upgradeType;

    public String getUserId() {
        return userId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    @Override
    public String toString() {
        return "UserResponse{version=" + version + ", downloadUrl=" + downloadUrl + ", upgradeType=" + upgradeType + "}";
    }
}
