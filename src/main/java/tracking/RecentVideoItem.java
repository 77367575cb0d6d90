/*
 * A recent video's channel, title, video id and thumbnail address, set once; RecentVideoAdapter
 * reads the title and thumbnail for its row.
 */
package tracking;

public class RecentVideoItem {
    private String channel;
    private String title;
    private String videoId;
    private String thumbnailUrl;

    public RecentVideoItem(String channel, String title, String videoId, String thumbnailUrl) {
        this.channel = channel;
        this.title = title;
        this.videoId = videoId;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
