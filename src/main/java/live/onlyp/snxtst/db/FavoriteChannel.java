package live.onlyp.snxtst.db;

/**
 * A favourite flag for one stream, stored in favorite_channels and keyed by stream_id.
 */
public class FavoriteChannel {

    private int streamId;

    private boolean favorite;

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
