/*
 * Holds the preview image URL and video URL of one wallpaper; the constructor keeps only these two
 * of its five arguments.
 */
package energy.wallpaper.com;

public class WallpaperItem {
    public String previewUrl;
    public String videoUrl;

    public WallpaperItem(String id, int wallpaperId, String category,
                         String previewUrl, String videoUrl) {
        this.previewUrl = previewUrl;
        this.videoUrl = videoUrl;
    }
}
