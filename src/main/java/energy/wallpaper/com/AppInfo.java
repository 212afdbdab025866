package energy.wallpaper.com;

/**
 * One app of the More apps list: its name and its link, an http URL or a store package id.
 */
public class AppInfo {
    private String name;
    private String appLink;

    public AppInfo(String name, String appLink) {
        this.name = name;
        this.appLink = appLink;
    }

    public String getAppLink() {
        return appLink;
    }

    // The list rows show this text.
    @Override
    public String toString() {
        return name;
    }
}
